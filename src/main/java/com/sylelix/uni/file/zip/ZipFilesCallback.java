/*
 * Same answers as ZipFolderCallback: status zip, plus the archive's save path on success.
 */
package com.sylelix.uni.file.zip;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * 压缩多个文件或文件夹的回调，同压缩文件夹
 */
public class ZipFilesCallback extends ZipFolderCallback {
    public ZipFilesCallback(UniJSCallback callback, String savePath) {
        super(callback, savePath);
    }
}
