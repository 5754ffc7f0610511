/*
 * File helpers behind the module's file calls: reading and writing on external storage or any
 * path, measuring and formatting sizes, listing, searching by extension or name, copying and
 * deleting. Listing goes through getFiles, which walks a folder depth-first and keeps files,
 * folders or both. search, findFile and getAllFiles turn each kept File into a JSON item with
 * name, absolute path and size, where a folder's size is the total of its contents. Writers create
 * missing parent folders first, and text is read and written as UTF-8.
 */
package com.sylelix.uni.file.utils;

import android.os.Environment;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * 读取sd卡上的文件（文件名可包含目录）
     */
    public static String getFileFromSdcard(String filename) throws IOException {
        // Throws FileNotFoundException, an IOException, when the file is missing or cannot be
        // opened.
        return readFile(new File(Environment.getExternalStorageDirectory(), filename));
    }

    /**
     * 保存内容到sd卡，返回保存路径，失败返回空
     */
    public static String saveContentToSdcard(String filename, String content) {
        File file = new File(Environment.getExternalStorageDirectory(), filename);
        // Gives "" rather than null on failure, so callers test for an empty string.
        return write(file.getAbsolutePath(), content, false) ? file.getAbsolutePath() : "";
    }

    public static long getFileSizes(File file) {
        return file.length();
    }

    /**
     * 文件夹大小，包含所有子文件夹
     */
    public static long getDirSize(File file) {
        // listFiles is null for a plain file and for a missing or unreadable folder, so those
        // count their own length; a missing path gives 0.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File item : files) {
            // Recursion adds sizes over every level; for example d/a.txt of 3 bytes and
            // d/e/f/b.txt of 5 bytes give 8.
            size += getDirSize(item);
        }
        return size;
    }

    public static String formatFileSize(long size) {
        // Below 1024 the size prints as a whole number with B and no decimals.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or GB is reached, so 1536 gives 1.50KB and
        // 2048 GB prints 2048.00GB, never a larger unit.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps a dot as the decimal point whatever the device locale.
        return String.format(Locale.ROOT, "%.2f%s", value, units[unit]);
    }

    /**
     * 文件和文件夹个数，child 时包含子文件夹中的
     */
    public static int getFileListCount(File dir, boolean child) {
        // Type 3 counts files and folders alike.
        return getFiles(dir, child, 3).size();
    }

    /**
     * 查找后缀为 ext 之一的文件，大小在 minSize 和 maxSize 之间（0 为不限）
     */
    public static List<JSONObject> search(File dir, String[] ext, boolean child, long minSize, long maxSize) {
        List<JSONObject> list = new ArrayList<>();
        for (File file : getFiles(dir, child, 1)) {
            String name = file.getName();
            // The extension after the last dot is compared ignoring case, so b.TXT matches "txt";
            // a name without a dot has "" as its extension.
            String fileType = getFileType(name, name.lastIndexOf("."));
            for (String item : ext) {
                if (item.equalsIgnoreCase(fileType) && inSize(file, minSize, maxSize)) {
                    list.add(toItem(file));
                    // The break adds a file once even when it matches several entries of ext.
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 查找文件名包含 keyword 的文件，大小在 minSize 和 maxSize 之间（0 为不限）
     */
    public static List<JSONObject> findFile(File dir, String keyword, boolean child, long minSize, long maxSize) {
        List<JSONObject> list = new ArrayList<>();
        for (File file : getFiles(dir, child, 1)) {
            // The match is a case-sensitive substring; an empty keyword matches every file.
            if (file.getName().contains(keyword) && inSize(file, minSize, maxSize)) {
                list.add(toItem(file));
            }
        }
        return list;
    }

    /**
     * 文件夹中的所有文件，type 1 文件，2 文件夹，3 文件和文件夹
     */
    public static List<JSONObject> getAllFiles(File dir, boolean child, int type) {
        List<JSONObject> list = new ArrayList<>();
        for (File file : getFiles(dir, child, type)) {
            list.add(toItem(file));
        }
        return list;
    }

    private static List<File> getFiles(File dir, boolean child, int type) {
        List<File> list = new ArrayList<>();
        // null for a missing or unreadable folder, which yields an empty list.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Type 1 keeps only files, 2 only folders, and any other value keeps both.
                if (file.isDirectory() ? type != 1 : type != 2) {
                    list.add(file);
                }
                // The walk goes down whatever the type, so type 1 still finds files deep in
                // subfolders; each folder's contents follow the folder in the list.
                if (child && file.isDirectory()) {
                    list.addAll(getFiles(file, true, type));
                }
            }
        }
        return list;
    }

    private static boolean inSize(File file, long minSize, long maxSize) {
        long size = file.length();
        // maxSize 0 means no upper bound; both bounds are inclusive, so min 3 and max 4 keep
        // 3-byte and 4-byte files.
        return size >= minSize && (maxSize == 0 || size <= maxSize);
    }

    private static JSONObject toItem(File file) {
        JSONObject item = new JSONObject();
        item.put("name", file.getName());
        item.put("path", file.getAbsolutePath());
        // getDirSize also works on a plain file, and gives a folder the total of its contents.
        item.put("size", getDirSize(file));
        return item;
    }

    /**
     * 文件后缀，dot 为最后一个 . 的位置
     */
    public static String getFileType(String filename, int dot) {
        // The caller passes the dot position, usually lastIndexOf("."); -1 gives "", and
        // "a/b.tar.gz" gives "gz".
        return dot >= 0 ? filename.substring(dot + 1) : "";
    }

    public static String getMIMEType(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        return mime == null ? "*/*" : mime;
    }

    /**
     * 复制文件，自动创建目的文件夹
     */
    public static boolean copyFile(File from, String toFilename) {
        File to = new File(toFilename);
        // Parent folders are made before the stream opens, because FileOutputStream fails without
        // them.
        makeParent(to);
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void deleteFile(String filePath) {
        deleteFile(new File(filePath));
    }

    /**
     * 删除文件或文件夹（包含其中所有文件）
     */
    public static void deleteFile(File file) {
        // The contents go first, because File.delete does not remove a non-empty folder.
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                deleteFile(item);
            }
        }
        file.delete();
    }

    public static File createNewFile(String filename) throws IOException {
        File file = new File(filename);
        makeParent(file);
        // createNewFile leaves an existing file untouched.
        file.createNewFile();
        return file;
    }

    public static boolean write(String filename, String content, boolean append) {
        File file = new File(filename);
        makeParent(file);
        // With append false the file is truncated; with true the text goes at the end.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileName(String filePath) {
        return new File(filePath).getName();
    }

    /**
     * 从 startLine 行（0 为第一行）起读取 lineCount 行，lineCount 为 0 时读到文件末尾
     */
    public static List<String> readFile(File file, int startLine, int lineCount) throws IOException {
        List<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            for (int index = 0; (line = reader.readLine()) != null; index++) {
                if (lineCount > 0 && index >= startLine + lineCount) {
                    break;
                }
                // Lines before startLine are read and dropped, so a startLine past the end gives
                // an empty list.
                if (index >= startLine) {
                    list.add(line);
                }
            }
        }
        return list;
    }

    public static String readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // All bytes are gathered before one decode, so a multi-byte UTF-8 character split
            // across buffer reads still decodes whole.
            return out.toString("UTF-8");
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        // If mkdirs fails, the following open throws and the caller reports failure.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
