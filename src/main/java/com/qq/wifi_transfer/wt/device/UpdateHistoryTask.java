package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

/**
 * Runnable that rewrites a saved device's stored record from its current DeviceInfo through
 * DbManager; DeviceManager queues it whenever a saved entry changes.
 */
final class UpdateHistoryTask implements Runnable {
    final DeviceManager manager;
    final DeviceInfo info;

    UpdateHistoryTask(DeviceManager manager, DeviceInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        DbManager.getInstance().updateDeviceInHistory(info);
    }
}
