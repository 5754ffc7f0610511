/*
 * Tests the module's file calls on real files. Test files are made by file(path, content) under a
 * temporary folder, and external storage belongs to the test environment. Each answer is read with
 * data() for a success or with failed(code) for a failure; failed returns the message, which is
 * checked against the expected one. Listed names are compared as sorted sets, because listing
 * order follows the file system. Several tests send many calls through one Answers and check each
 * result right after its call.
 */
package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Jobs 1 to 20: files, sizes, search, reading and writing. */
public class FileJobsTest extends ModuleTestBase {

    /**
     * Gathers the name of each entry in data's list into a sorted set, so comparisons ignore
     * listing order.
     */
    private static Set<String> names(JSONObject data) {
        Set<String> names = new TreeSet<>();
        for (Object item : data.getJSONArray("list")) {
            names.add(((JSONObject) item).getString("name"));
        }
        return names;
    }

    /**
     * Built as a TreeSet like names(), so equals compares contents only.
     */
    private static Set<String> set(String... names) {
        return new TreeSet<>(Arrays.asList(names));
    }

    @Test
    public void getFileFromSdcardReadsFromExternalStorage() throws Exception {
        // The relative name is resolved under external storage, as the module does.
        File file = new File(Environment.getExternalStorageDirectory(), "notes/a.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "hello".getBytes());
        Answers answers = new Answers();
        module.getFileFromSdcard(options("filename", "notes/a.txt"), answers);
        assertEquals("hello", answers.data().getString("content"));
    }

    @Test
    public void saveFileToSdcardWritesIntoNewFolders() throws Exception {
        Answers answers = new Answers();
        // The folders new/dir do not exist yet, so this checks that saving creates them.
        module.saveFileToSdcard(options("filename", "new/dir/b.txt", "content", "saved"), answers);
        File saved = new File(Environment.getExternalStorageDirectory(), "new/dir/b.txt");
        // filePath is the absolute path of the saved file.
        assertEquals(saved.getAbsolutePath(), answers.data().getString("filePath"));
        assertEquals("saved", read(saved));
    }

    @Test
    public void emptyOrMissingOptionsFailWithTheirMessages() throws Exception {
        Answers answers = new Answers();
        // An empty filename fails with code -1 before anything is read.
        module.getFileFromSdcard(options("filename", ""), answers);
        assertEquals("\u6587\u4ef6\u540d\u4e0d\u80fd\u4e3a\u7a7a", answers.failed(-1));
        // A missing content fails with code -1.
        module.saveFileToSdcard(options("filename", "c.txt"), answers);
        assertEquals("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", answers.failed(-1));
        // A missing file gives 1001, FILE_NOT_EXISTS.
        module.getFileSizes(options("filePath", tmp.getRoot() + "/none"), answers);
        assertEquals("\u6587\u4ef6\u4e0d\u5b58\u5728", answers.failed(1001));
        // A missing folder gives 1002, FILE_DIR_NOT_EXISTS.
        module.getDirSize(options("dirPath", tmp.getRoot() + "/none"), answers);
        assertEquals("\u6587\u4ef6\u5939\u4e0d\u5b58\u5728", answers.failed(1002));
        // A missing file on external storage fails with -1, not 1001.
        module.getFileFromSdcard(options("filename", "none.txt"), answers);
        answers.failed(-1);
    }

    @Test
    public void getFileSizesGivesBytesAndFormat() throws Exception {
        Answers answers = new Answers();
        // "abc" is 3 bytes, so size 3 and "3B", since it is below 1024.
        module.getFileSizes(options("filePath", file("a.txt", "abc").getPath()), answers);
        JSONObject data = answers.data();
        assertEquals(3, (int) data.getInteger("size"));
        assertEquals("3B", data.getString("sizeFormat"));
    }

    @Test
    public void getDirSizeCountsEverySubfolder() throws Exception {
        // 3 bytes here plus 5 bytes two levels down must total 8.
        file("d/a.txt", "abc");
        file("d/e/f/b.txt", "12345");
        Answers answers = new Answers();
        module.getDirSize(options("dirPath", tmp.getRoot() + "/d"), answers);
        assertEquals(8, (int) answers.data().getInteger("size"));
    }

    @Test
    public void formatFileSizeChoosesTheUnit() throws Exception {
        // Cases at each unit edge: 1023 stays in bytes; 1536/1024 is 1.5 KB; 5<<20 is 5 MB; 3<<30
        // is 3 GB; 2048<<30 stays in GB because GB is the top unit.
        long[] sizes = {1023, 1536, 5L << 20, 3L << 30, 2048L << 30};
        String[] formats = {"1023B", "1.50KB", "5.00MB", "3.00GB", "2048.00GB"};
        for (int i = 0; i < sizes.length; i++) {
            Answers answers = new Answers();
            module.formatFileSize(options("size", sizes[i]), answers);
            assertEquals(formats[i], answers.data().getString("sizeFormat"));
        }
    }

    @Test
    public void getFileListCountGoesIntoSubfoldersOnlyWithChild() throws Exception {
        // d holds a.txt and the folder e, which holds b.txt.
        file("d/a.txt", "a");
        file("d/e/b.txt", "b");
        Answers answers = new Answers();
        module.getFileListCount(options("dirPath", tmp.getRoot() + "/d"), answers);
        // By default child is on, so a.txt, e and b.txt count: 3.
        assertEquals(3, (int) answers.data().getInteger("count"));
        module.getFileListCount(options("dirPath", tmp.getRoot() + "/d", "child", false), answers);
        // With child false only d's own entries count: a.txt and e.
        assertEquals(2, (int) answers.data().getInteger("count"));
    }

    @Test
    public void searchSdCardExtFileMatchesExtensionsWithinSizeBounds() throws Exception {
        // Sizes are 2, 4, 3, 6 and 1 bytes, for the size bounds below.
        file("d/a.txt", "12");
        file("d/e/b.TXT", "1234");
        file("d/e/c.log", "123");
        file("d/e/g.txt", "123456");
        file("d/h.png", "1");
        String dir = tmp.getRoot() + "/d";
        Answers answers = new Answers();
        module.searchSdCardExtFile(options("dirPath", dir, "ext", new String[]{"txt", "log"}), answers);
        // Without bounds the extension match ignores case, so b.TXT is in and h.png is out.
        assertEquals(set("a.txt", "b.TXT", "c.log", "g.txt"), names(answers.data()));
        module.searchSdCardExtFile(options("dirPath", dir, "ext", new String[]{"txt", "log"}, "minSize", 3, "maxSize", 4), answers);
        // The inclusive bounds 3 to 4 keep c.log (3) and b.TXT (4), dropping a.txt (2) and g.txt
        // (6).
        assertEquals(set("b.TXT", "c.log"), names(answers.data()));
        module.searchSdCardExtFile(options("dirPath", dir, "ext", new String[]{"txt"}, "child", false), answers);
        JSONArray list = answers.data().getJSONArray("list");
        assertEquals(1, list.size());
        // Without child only d's own a.txt is found, with its absolute path and its 2-byte size.
        assertEquals(tmp.getRoot() + "/d/a.txt", list.getJSONObject(0).getString("path"));
        assertEquals(2, (int) list.getJSONObject(0).getInteger("size"));
    }

    @Test
    public void searchKeywordFileMatchesNamesWithinSizeBounds() throws Exception {
        // Sizes are 1, 5 and 1 bytes; other.txt lacks the keyword.
        file("d/report-1.txt", "1");
        file("d/e/report-2.txt", "12345");
        file("d/e/other.txt", "1");
        String dir = tmp.getRoot() + "/d";
        Answers answers = new Answers();
        module.searchKeywordFile(options("dirPath", dir, "keyword", "report"), answers);
        assertEquals(set("report-1.txt", "report-2.txt"), names(answers.data()));
        module.searchKeywordFile(options("dirPath", dir, "keyword", "report", "minSize", 2), answers);
        // minSize 2 drops the 1-byte report-1.txt; no maxSize means no upper bound.
        assertEquals(set("report-2.txt"), names(answers.data()));
        module.searchKeywordFile(options("dirPath", dir, "keyword", "report", "child", false), answers);
        // Without child only the file directly in d is found.
        assertEquals(set("report-1.txt"), names(answers.data()));
    }

    @Test
    public void getFileTypeGivesTheLastExtension() throws Exception {
        Answers answers = new Answers();
        // Only the part after the last dot counts, so tar.gz gives gz; README has no dot and gives
        // "".
        module.getFileType(options("filename", "a/b.tar.gz"), answers);
        assertEquals("gz", answers.data().getString("fileType"));
        module.getFileType(options("filename", "README"), answers);
        assertEquals("", answers.data().getString("fileType"));
    }

    @Test
    public void getDirAllFilesChoosesFilesFoldersOrBoth() throws Exception {
        file("d/a.txt", "a");
        file("d/e/b.txt", "b");
        String dir = tmp.getRoot() + "/d";
        Answers answers = new Answers();
        module.getDirAllFiles(options("dirPath", dir), answers);
        // The default type lists files only, from every level.
        assertEquals(set("a.txt", "b.txt"), names(answers.data()));
        module.getDirAllFiles(options("dirPath", dir, "type", 2), answers);
        // Type 2 lists folders only.
        assertEquals(set("e"), names(answers.data()));
        module.getDirAllFiles(options("dirPath", dir, "type", 3), answers);
        // Type 3 lists files and folders.
        assertEquals(set("a.txt", "b.txt", "e"), names(answers.data()));
        module.getDirAllFiles(options("dirPath", dir, "type", 3, "child", false), answers);
        // With child false only d's own entries are listed.
        assertEquals(set("a.txt", "e"), names(answers.data()));
    }

    @Test
    public void getFileMIMETypeFollowsTheExtension() throws Exception {
        Answers answers = new Answers();
        // The MIME type follows the extension: txt is text/plain, png is image/png.
        module.getFileMIMEType(options("filename", file("a.txt", "a").getPath()), answers);
        assertEquals("text/plain", answers.data().getString("mime"));
        module.getFileMIMEType(options("filename", file("b.png", "b").getPath()), answers);
        assertEquals("image/png", answers.data().getString("mime"));
    }

    @Test
    public void copyFileCopiesIntoNewFolders() throws Exception {
        File from = file("a.txt", "copy me");
        File to = new File(tmp.getRoot(), "x/y/b.txt");
        Answers answers = new Answers();
        module.copyFile(options("fromFilename", from.getPath(), "toFilename", to.getPath()), answers);
        answers.data();
        // The copy creates x/y and keeps the source.
        assertEquals("copy me", read(to));
        assertTrue(from.exists());
    }

    @Test
    public void moveFileLeavesOnlyTheTarget() throws Exception {
        File from = file("a.txt", "move me");
        File to = new File(tmp.getRoot(), "x/b.txt");
        Answers answers = new Answers();
        module.moveFile(options("fromFilename", from.getPath(), "toFilename", to.getPath()), answers);
        answers.data();
        // The move puts the content at the target and removes the source.
        assertEquals("move me", read(to));
        assertFalse(from.exists());
    }

    @Test
    public void createNewFileMakesItsFolders() throws Exception {
        File file = new File(tmp.getRoot(), "x/y/new.txt");
        Answers answers = new Answers();
        module.createNewFile(options("filename", file.getPath()), answers);
        answers.data();
        // The missing folders x/y are made along with the file.
        assertTrue(file.isFile());
    }

    @Test
    public void deleteFileRemovesAFolderWithAllItHolds() throws Exception {
        file("d/e/a.txt", "a");
        Answers answers = new Answers();
        module.deleteFile(options("filePath", tmp.getRoot() + "/d"), answers);
        answers.data();
        // A folder with nested contents is removed entirely.
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }

    @Test
    public void writeFileReplacesOrAppends() throws Exception {
        String path = tmp.getRoot() + "/x/w.txt";
        Answers answers = new Answers();
        // The first write creates x and the file.
        module.writeFile(options("filename", path, "content", "one"), answers);
        answers.data();
        module.writeFile(options("filename", path, "content", "two", "append", true), answers);
        answers.data();
        // append true adds "two" after "one".
        assertEquals("onetwo", read(new File(path)));
        module.writeFile(options("filename", path, "content", "three", "append", false), answers);
        answers.data();
        // append false replaces the whole content.
        assertEquals("three", read(new File(path)));
    }

    @Test
    public void getPathFileNameGivesTheName() throws Exception {
        Answers answers = new Answers();
        module.getPathFileName(options("filePath", file("d/name.txt", "a").getPath()), answers);
        assertEquals("name.txt", answers.data().getString("filename"));
    }

    @Test
    public void readFileLineReadsTheWindow() throws Exception {
        // Four lines l0 to l3; the final newline does not add an empty fifth line.
        String path = file("lines.txt", "l0\nl1\nl2\nl3\n").getPath();
        Answers answers = new Answers();
        // startLine 1 with lineCount 2 gives l1 and l2.
        module.readFileLine(options("filename", path, "startLine", 1, "lineCount", 2), answers);
        assertEquals(Arrays.asList("l1", "l2"), answers.data().getJSONArray("list"));
        // Without lineCount the read goes to the end: l2 and l3.
        module.readFileLine(options("filename", path, "startLine", 2), answers);
        assertEquals(Arrays.asList("l2", "l3"), answers.data().getJSONArray("list"));
        module.readFileLine(options("filename", path), answers);
        assertEquals(4, answers.data().getJSONArray("list").size());
    }

    @Test
    public void readFileKeepsOrRemovesLineBreaks() throws Exception {
        String path = file("r.txt", "a\r\nb").getPath();
        Answers answers = new Answers();
        module.readFile(options("filename", path), answers);
        // By default the CRLF is kept as is.
        assertEquals("a\r\nb", answers.data().getString("content"));
        module.readFile(options("filename", path, "removeWrap", true), answers);
        // removeWrap drops both the \r and the \n.
        assertEquals("ab", answers.data().getString("content"));
    }

    @Test
    public void mkdirsMakesTheFolders() throws Exception {
        File dir = new File(tmp.getRoot(), "m/n/o");
        Answers answers = new Answers();
        // Three levels of folders are made in one call.
        module.mkdirs(options("dir", dir.getPath()), answers);
        answers.data();
        assertTrue(dir.isDirectory());
    }
}
