/*
 * Runnable that writes one DeviceInfo into the saved device history through DbManager, so the
 * database write runs on the queue that executes it and not on the caller's thread.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

final class AddHistoryTask implements Runnable {
    final DeviceManager manager;
    final DeviceInfo info;

    AddHistoryTask(DeviceManager manager, DeviceInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void run() {
        DbManager.getInstance().addDeviceToHistory(info);
    }

}
