/*
 * Process-wide singleton that keeps a list of storage listeners and a flag for whether external
 * storage is usable. Its static broadcast receiver refreshes that flag whenever media is mounted
 * or unmounted.
 */
package com.qq.wifi_transfer.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.StorageUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

public final class StorageChangeHelper {

    private static StorageChangeHelper instance = null;

    private WTApplication application = null;

    /**
     * Iteration runs over a snapshot, so a loop over the listeners is not disturbed by concurrent
     * adds or removals.
     */
    CopyOnWriteArrayList<StorageListener> listeners = new CopyOnWriteArrayList<StorageListener>();
    /**
     * Assumed available until the first mount or unmount broadcast is handled.
     */
    boolean storageAvailable = true;

    private StorageChangeHelper() {

    }

    public static synchronized StorageChangeHelper getInstance(WTApplication app) {
        if (instance == null) {
            instance = new StorageChangeHelper();
            instance.application = app;
        }
        return instance;
    }

    public static class StorageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LoggerFactory.getLogger("StorageChangeHelper").trace(action + ", data: " + intent.getData().getPath());

            if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                // The receiver holds no reference of its own, so it reaches the singleton through
                // the application context and creates it if needed.
                StorageChangeHelper instance = StorageChangeHelper.getInstance((WTApplication) context
                        .getApplicationContext());
                for (StorageListener listener : instance.listeners) {
                    // listeners are not notified of the change
                }
                // The flag is re-read from StorageUtil rather than taken from the action, so both
                // actions lead to the same check.
                instance.storageAvailable = StorageUtil.isExternalStorageAvailable();
            }
        }
    }

    /**
     * Listener held by StorageChangeHelper for external storage changes.
     */
    public interface StorageListener {
    }
}
