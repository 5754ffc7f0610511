// Stand-in for the zip library that FileModule imports, which no registry here serves: hands on to zip4j.
package net.lingala.zip.core;

public class ZipFile extends net.lingala.zip4j.ZipFile {
    public ZipFile(String path) {
        super(path);
    }
}
