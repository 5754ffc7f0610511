/*
 * Runs FileModule's zip, unzip and encryption-check calls against real files in the temporary
 * folder and checks the results with zip4j directly: entry names through entries, encryption
 * through isEncrypted, and extracted content through read. A zip or unzip call first records an
 * in-progress answer and then a final one; tests read the first with data(0) and the final one
 * with data(). Where one Answers serves several calls, each data(), failed() or last() takes the
 * next final answer, while data(0) always reads the very first answer recorded.
 */
package com.sylelix.uni.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sylelix.uni.file.utils.WeexSourcePath;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import org.junit.Test;

/** Jobs 24 to 27: zip, unzip and the encryption check, through the zip replacement of stubs/. */
public class ZipJobsTest extends ModuleTestBase {

    private JSONObject zipFolder(String password, String zipPath) throws Exception {
        // Both files are rewritten with the same content on every call, so calling this twice zips
        // the same folder.
        file("src/a.txt", "alpha");
        file("src/sub/b.txt", "beta");
        Answers answers = new Answers();
        // A fresh Answers per call, so data(0) below is this call's own first answer.
        module.zipFolder(options("path", tmp.getRoot() + "/src", "zipPath", zipPath, "password", password), answers);
        JSONObject data = answers.data();
        assertEquals("zip", data.getString("status"));
        assertEquals("zipping", answers.data(0).getString("status"));
        return data;
    }

    /** A plain zip and one with the password "secret", of the same folder. */
    private String[] plainAndLocked() throws Exception {
        // Index 0 is the plain zip and index 1 the locked one, both in the temporary root.
        String[] zips = {tmp.getRoot() + "/plain.zip", tmp.getRoot() + "/locked.zip"};
        zipFolder("", zips[0]);
        zipFolder("secret", zips[1]);
        return zips;
    }

    private static Set<String> entries(String zipPath) throws Exception {
        // A TreeSet makes the comparison ignore entry order; zip4j names folder entries with a
        // trailing slash.
        Set<String> names = new TreeSet<>();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            for (FileHeader header : zipFile.getFileHeaders()) {
                names.add(header.getFileName());
            }
        }
        return names;
    }

    @Test
    public void zipFolderZipsToZipPathOrTheDefaultFolder() throws Exception {
        String zipPath = tmp.getRoot() + "/out/plain.zip";
        assertEquals(zipPath, zipFolder("", zipPath).getString("path"));
        // Zipping a folder keeps the folder's own name as the top entry, src/, rather than putting
        // its contents at the root.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("src/", "src/a.txt", "src/sub/", "src/sub/b.txt")), entries(zipPath));
        assertFalse(new ZipFile(zipPath).isEncrypted());

        String defaultPath = zipFolder("secret", null).getString("path");
        // With no zipPath the zip goes to WeexSourcePath.savePath under a name of fourteen digits
        // plus .zip.
        assertTrue(defaultPath, defaultPath.matches(WeexSourcePath.savePath + "/\\d{14}\\.zip"));
        assertTrue(new ZipFile(defaultPath).isEncrypted());

        Answers answers = new Answers();
        // A zipPath that does not end in .zip fails with code -1.
        module.zipFolder(options("path", tmp.getRoot() + "/src", "zipPath", tmp.getRoot() + "/out.rar"), answers);
        assertEquals("\u8bf7\u4f20\u5165zip\u6587\u4ef6\u8def\u5f84", answers.failed(-1));
    }

    @Test
    public void zipFilesZipsAFileAndAFolder() throws Exception {
        File a = file("a.txt", "alpha");
        file("d/b.txt", "beta");
        String zipPath = tmp.getRoot() + "/files.zip";
        Answers answers = new Answers();
        module.zipFiles(options("list", new String[]{a.getPath(), tmp.getRoot() + "/d"}, "zipPath", zipPath), answers);
        JSONObject data = answers.data();
        assertEquals("zip", data.getString("status"));
        assertEquals(zipPath, data.getString("path"));
        // A plain file is added at the root by its name, while a folder keeps its name as a
        // prefix.
        assertEquals(new TreeSet<>(java.util.Arrays.asList("a.txt", "d/", "d/b.txt")), entries(zipPath));

        // A list holding only a missing file ends in failure code -1.
        module.zipFiles(options("list", new String[]{tmp.getRoot() + "/none.txt"}), answers);
        answers.failed(-1);
    }

    @Test
    public void unZipExtractsWithTheRightPasswordOnly() throws Exception {
        String[] zips = plainAndLocked();
        String plain = zips[0];
        String locked = zips[1];

        Answers answers = new Answers();
        module.unZip(options("path", plain, "unZipPath", tmp.getRoot() + "/x"), answers);
        assertEquals("unZip", answers.data().getString("status"));
        assertEquals("unZipping", answers.data(0).getString("status"));
        // Entries keep the src/ prefix, so b.txt lands in x/src/sub.
        assertEquals("beta", read(new File(tmp.getRoot(), "x/src/sub/b.txt")));

        module.unZip(options("path", locked, "unZipPath", tmp.getRoot() + "/y", "password", "secret"), answers);
        assertEquals("unZip", answers.data().getString("status"));
        assertEquals("alpha", read(new File(tmp.getRoot(), "y/src/a.txt")));

        module.unZip(options("path", locked, "unZipPath", tmp.getRoot() + "/z", "password", "wrong"), answers);
        // Read with last(), so only the status and data are checked and no code is asserted.
        JSONObject failed = answers.last();
        assertEquals("failed", failed.getString("status"));
        assertEquals("unZipError", failed.getJSONObject("data").getString("status"));
        // The wrong password leaves no extracted file behind.
        assertFalse(new File(tmp.getRoot(), "z/src/a.txt").exists());
    }

    @Test
    public void zipIsEncryptedTellsBothKindsAndRefusesANonZip() throws Exception {
        String[] zips = plainAndLocked();
        String plain = zips[0];
        String locked = zips[1];
        Answers answers = new Answers();
        module.zipIsEncrypted(options("path", plain), answers);
        assertFalse(answers.data().getBoolean("isEncrypted"));
        module.zipIsEncrypted(options("path", locked), answers);
        assertTrue(answers.data().getBoolean("isEncrypted"));
        // A file named .zip whose content is text is refused with code -1.
        module.zipIsEncrypted(options("path", file("text.zip", "not a zip").getPath()), answers);
        assertEquals("\u4e0d\u662f\u4e00\u4e2a\u6709\u6548\u7684zip\u6587\u4ef6", answers.failed(-1));
    }
}
