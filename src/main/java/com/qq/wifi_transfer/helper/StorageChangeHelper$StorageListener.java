package com.qq.wifi_transfer.helper;

/**
 * Listener held by StorageChangeHelper for external storage changes.
 */
public interface StorageChangeHelper$StorageListener {
}
