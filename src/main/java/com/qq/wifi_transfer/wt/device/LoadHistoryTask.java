/*
 * Loads saved devices from DbManager into DeviceManager.historyList, then sends message 1 to the
 * handler. If the list is still empty, the whole saved list is added in one step under the list's
 * lock. Otherwise each saved record is merged by UDN: a device already discovered keeps its live
 * entry and only gains the saved flag, and unseen devices are appended. An empty or null result
 * from the database changes nothing.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

import java.util.List;

import org.slf4j.LoggerFactory;

final class LoadHistoryTask implements Runnable {

    final DeviceManager manager;

    LoadHistoryTask(final DeviceManager mgr) {
        this.manager = mgr;
    }

    @Override
    public void run() {
        List<DeviceInfo> savedDeviceList = DbManager.getInstance().getDeviceHistoryList();
        if ((null != savedDeviceList) && (!savedDeviceList.isEmpty())) {
            synchronized (this.manager.historyList) {
                if (this.manager.historyList.size() <= 0) {
                    this.manager.historyList.addAll(savedDeviceList);
                    this.manager.sendMessage(1);
                    return;
                }
            }

            for (DeviceInfo item : savedDeviceList) {
                DeviceInfo oldDi = this.manager.findByUdn(item.getUdn());
                if (oldDi != null) {
                    oldDi.setInHistoryList(true);
                } else {
                    synchronized (this.manager.historyList) {
                        this.manager.historyList.add(item);
                    }
                }
            }
            this.manager.sendMessage(1);
        } else {
            LoggerFactory.getLogger(DeviceManager.TAG).info(
                    "get history device list from DB empty.");
        }
    }
}
