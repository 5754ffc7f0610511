/*
 * Reuses the zip callback for unzipping: no path in the result, and the statuses unZipping, unZip
 * and unZipError.
 */
package com.sylelix.uni.file.zip;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 解压回调：正在解压 unZipping（progress）、解压完成 unZip、解压失败 unZipError
 */
public class UnZipCallback extends ZipFolderCallback {
    public UnZipCallback(UniJSCallback callback) {
        super(callback, null, "unZip");
    }
}
