/*
 * Default callbacks that ignore progress and never report cancellation.
 */
package com.qq.wifi_transfer.helper;

/**
 * 下载监听器，用于接收下载进度以及判断是否取消下载
 */
public class DownloadListener {
    public void onProgress(int finished) {

    }

    public Boolean isCancelled() {
        return false;
    }
}
