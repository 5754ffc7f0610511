/*
 * Listener for a download of several URLs; every event names its URL so the answers of the
 * separate downloads can be told apart.
 */
package com.sylelix.uni.file.service;

/**
 * 批量下载回调，每个下载地址各自回调
 */
public interface BatchDownloadCallback {
    void onStart(String url);

    void onDownloading(String url, int size, int totalSize, double percent);

    void onSuccess(String url, String path);

    void onError(String url, String errorMsg);
}
