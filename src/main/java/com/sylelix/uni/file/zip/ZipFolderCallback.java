/*
 * Turns ZipManager progress into uni-app callback answers. Start and progress go out with
 * invokeAndKeepAlive, so the page keeps receiving them; the finish goes out with invoke, which
 * ends the callback. Status names come from one base word as base+"ping", base and base+"Error",
 * so "zip" gives zipping, zip and zipError.
 */
package com.sylelix.uni.file.zip;

import com.sylelix.uni.file.utils.ResultJsonObject;
import com.zip.tools.ZipManager;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 压缩回调：正在压缩 zipping（progress）、压缩完成 zip（path）、压缩失败 zipError
 */
public class ZipFolderCallback implements ZipManager.IZipCallback {
    private final UniJSCallback callback;
    private final String savePath;
    /**
     * The base status word; UnZipCallback passes "unZip" through the protected constructor.
     */
    private final String status;

    public ZipFolderCallback(UniJSCallback callback, String savePath) {
        this(callback, savePath, "zip");
    }

    protected ZipFolderCallback(UniJSCallback callback, String savePath, String status) {
        this.callback = callback;
        this.savePath = savePath;
        this.status = status;
    }

    @Override
    public void onStart() {
        // The start is reported as progress 0.
        onProgress(0);
    }

    @Override
    public void onProgress(int percentDone) {
        Map resultData = new HashMap();
        resultData.put("status", status + "ping");
        resultData.put("progress", percentDone);
        callback.invokeAndKeepAlive(new ResultJsonObject().returnSuccess(resultData, ""));
    }

    @Override
    public void onFinish(boolean success, String message) {
        Map resultData = new HashMap();
        if (success) {
            resultData.put("status", status);
            // On success, progress is set to 100 whatever value was last reported.
            resultData.put("progress", 100);
            // The path is added only when one was given; UnZipCallback passes null.
            if (savePath != null) {
                resultData.put("path", savePath);
            }
            callback.invoke(new ResultJsonObject().returnSuccess(resultData, ""));
        } else {
            resultData.put("status", status + "Error");
            // A failure uses code -1 and ZipManager's message, with only the error status in data.
            callback.invoke(new ResultJsonObject().returnFailed(resultData, message));
        }
    }
}
