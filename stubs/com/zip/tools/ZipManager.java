// Stand-in for the zip library that FileModule imports, which no registry here serves:
// a small replacement that hands the work on to zip4j.
package com.zip.tools;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Zips and unzips on a background thread, telling its callback of the start, the progress and the end.
 * An empty password means none.
 */
public class ZipManager {

    public interface IZipCallback {
        void onStart();

        void onProgress(int percentDone);

        void onFinish(boolean success, String message);
    }

    private interface Step {
        void run(ZipFile zipFile) throws IOException;
    }

    public static void zip(String folderPath, String zipPath, String password, IZipCallback callback) {
        zip(Collections.singletonList(new File(folderPath)), zipPath, password, callback);
    }

    public static void zip(List<File> files, String zipPath, String password, IZipCallback callback) {
        ZipParameters parameters = new ZipParameters();
        if (!password.isEmpty()) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        Step[] steps = new Step[files.size()];
        for (int i = 0; i < steps.length; i++) {
            File file = files.get(i);
            steps[i] = zipFile -> {
                if (file.isDirectory()) {
                    zipFile.addFolder(file, parameters);
                } else {
                    zipFile.addFile(file, parameters);
                }
            };
        }
        run(zipPath, password, callback, steps);
    }

    public static void unzip(String zipPath, String folderPath, String password, IZipCallback callback) {
        run(zipPath, password, callback, zipFile -> zipFile.extractAll(folderPath));
    }

    private static void run(String zipPath, String password, IZipCallback callback, Step... steps) {
        new Thread(() -> {
            callback.onStart();
            try (ZipFile zipFile = password.isEmpty() ? new ZipFile(zipPath) : new ZipFile(zipPath, password.toCharArray())) {
                zipFile.setRunInThread(true);
                ProgressMonitor monitor = zipFile.getProgressMonitor();
                for (Step step : steps) {
                    step.run(zipFile);
                    while (monitor.getState() == ProgressMonitor.State.BUSY) {
                        callback.onProgress(monitor.getPercentDone());
                        Thread.sleep(100);
                    }
                    if (monitor.getResult() != ProgressMonitor.Result.SUCCESS) {
                        throw monitor.getException();
                    }
                }
                callback.onFinish(true, "");
            } catch (Exception e) {
                callback.onFinish(false, e.getMessage());
            }
        }).start();
    }
}
