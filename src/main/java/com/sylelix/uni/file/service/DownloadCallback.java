/*
 * Listener for one download: start, progress with byte counts and percent, then the saved path or
 * an error message.
 */
package com.sylelix.uni.file.service;

/**
 * 下载回调
 */
public interface DownloadCallback {
    void onStart();

    void onDownloading(int size, int totalSize, double percent);

    void onSuccess(String path);

    void onError(String errorMsg);
}
