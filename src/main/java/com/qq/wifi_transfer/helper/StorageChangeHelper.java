package com.qq.wifi_transfer.helper;

import com.qq.wifi_transfer.WTApplication;

import java.util.concurrent.CopyOnWriteArrayList;

public final class StorageChangeHelper {

    private static StorageChangeHelper instance = null;

    private WTApplication application = null;

    CopyOnWriteArrayList<StorageChangeHelper$StorageListener> listeners = new CopyOnWriteArrayList<StorageChangeHelper$StorageListener>();
    boolean storageAvailable = true;

    private StorageChangeHelper() {

    }

    /**
     * Only the first call stores app; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized StorageChangeHelper getInstance(WTApplication app) {
        if (instance == null) {
            instance = new StorageChangeHelper();
            instance.application = app;
        }
        return instance;
    }
}
