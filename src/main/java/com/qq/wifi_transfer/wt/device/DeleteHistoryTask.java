/*
 * Runnable that removes the saved history record with the given UDN through DbManager, so
 * DeviceManager can queue the database delete off its calling thread.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.wt.db.DbManager;

final class DeleteHistoryTask implements Runnable {
    final DeviceManager manager;
    final String udn;

    DeleteHistoryTask(DeviceManager manager, String udn) {
        this.manager = manager;
        this.udn = udn;
    }

    @Override
    public void run() {
        DbManager.getInstance().deleteDeviceFromHistory(udn);
    }
}
