/*
 * Keeps the process-wide picture of peer devices in two lists: deviceList holds the raw UPnP
 * Device objects reported by discovery, and historyList holds one DeviceInfo per known UDN,
 * covering devices seen on the network as well as those reloaded from the database.
 * SsdpControlPoint calls addDevice, updateDevice and markOffline as SSDP traffic arrives, and each
 * of these refreshes the matching DeviceInfo by UDN. When an entry is flagged as saved, the change
 * is written back by a task on TaskQueue's long-operation queue. Changes are announced to an
 * optional Android Handler with message codes 1, 2 and 3.
 */
package com.qq.wifi_transfer.wt.device;

import android.os.Handler;
import android.util.Log;

import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.FileNameComparator;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

/**
 * 本地设备管理器
 */
public class DeviceManager {
    static final String TAG = DeviceManager.class.getSimpleName();

    private static DeviceManager instance;

    /**
     * Created lazily under the class lock; the first call also starts the asynchronous history
     * load in the constructor.
     */
    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    private List<Device> deviceList = new ArrayList<Device>();
    /**
     * Holds one entry per UDN because addDevice and addToHistory look up the UDN before appending.
     * Appends and removals hold this list's monitor, and LoadHistoryTask reaches the list directly
     * through package access.
     */
    List<DeviceInfo> historyList = new ArrayList<DeviceInfo>();

    /**
     * Optional receiver of change notifications; while it is null, messages are dropped.
     */
    private Handler handler;
        
    private DeviceManager() {
        // The load runs in the background, so by the time it merges, historyList may still be
        // empty or may already hold live devices; LoadHistoryTask handles both cases.
        TaskQueue.getLongOperationQueue().execute(new LoadHistoryTask(this));
    }

    public void setHandler(Handler messageHandler) {
        this.handler = messageHandler;
    }

    public void sendMessage(int what) {
        if (null != handler) {
            handler.sendEmptyMessage(what);
        }
    }

    public List<Device> getDeviceList() {
        return deviceList;
    }

    /**
     * Appends dev to deviceList without a duplicate check, so the result is ArrayList.add's, which
     * is always true. A DeviceInfo with the same UDN is refreshed in place and forced online.
     * Otherwise a new entry is built whose online flag follows DeviceStatus.isEnabled for the
     * model-number text. Either way the handler gets message 1.
     */
    public boolean addDevice(Device dev) {
        boolean isAdded = deviceList.add(dev);

        DeviceInfo oldDi = findByUdn(dev.getUDN());
        if (oldDi != null) {
            LoggerFactory.getLogger(TAG).debug(
                    "addDeviceInfo:update dev:" + dev.getFriendlyName() + ":" + dev.getModelNumber());
            long t1 = System.currentTimeMillis();
            oldDi.setAddress(DeviceUtils.getDeviceHost(dev));
            LoggerFactory.getLogger(TAG).debug(
                    "getHost cost time:" + (System.currentTimeMillis() - t1));
            oldDi.setName(dev.getFriendlyName());
            oldDi.setPinyin(getInitial(oldDi.getName()));
            DeviceStatus status = new DeviceStatus();
            status.setStatusText(dev.getModelNumber());
            oldDi.setOnline(true);
            oldDi.setType(status.getType());
            oldDi.setCapability(status.getLevel());
        } else {
            LoggerFactory.getLogger(TAG).debug(
                    "addDeviceInfo:add dev:" + dev.getFriendlyName() + ":" + dev.getModelNumber()
            );

            DeviceInfo newDi = new DeviceInfo();

            long t1 = System.currentTimeMillis();
            newDi.setAddress(DeviceUtils.getDeviceHost(dev));
            LoggerFactory.getLogger(TAG).debug(
                    "getHost cost time:" + (System.currentTimeMillis() - t1));
            newDi.setName(dev.getFriendlyName());
            newDi.setPinyin(getInitial(newDi.getName()));
            DeviceStatus status = new DeviceStatus();
            status.setStatusText(dev.getModelNumber());
            if (status.isEnabled()) {// 是否离线
                newDi.setOnline(true);
            } else {
                newDi.setOnline(false);
            }
            newDi.setType(status.getType());
            newDi.setUdn(dev.getUDN());
            newDi.setCapability(status.getLevel());
            synchronized (historyList) {
                historyList.add(newDi);
            }
            oldDi = newDi;
        }

        // Only entries flagged as saved get their database record refreshed; devices known only
        // from the network stay in memory.
        if (oldDi.isInHistoryList()) {
            TaskQueue.getLongOperationQueue().execute(new UpdateHistoryTask(this, oldDi));
        }

        if (handler != null) {
            handler.sendEmptyMessage(1);
        }

        return isAdded;
    }

    /**
     * Removes only the raw Device; the DeviceInfo with its UDN stays in historyList and keeps its
     * online flag.
     */
    public boolean removeDevice(Device dev) {
        return deviceList.remove(dev);
    }

    /**
     * Empties deviceList only; historyList and its online flags are left for clearDisconnected to
     * handle.
     */
    public void clearDevices() {
        deviceList.clear();
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
        LoggerFactory.getLogger(TAG).debug("clear");
    }

    public List<DeviceInfo> getHistoryList() {
        return historyList;
    }

    /**
     * Returns a new list of the entries that are online or saved in history, so a saved device
     * appears even while it is offline. It works on a copy of historyList taken at the start and
     * skips null entries.
     */
    public List<DeviceInfo> getOnlineDevices() {
        List<DeviceInfo> online = new ArrayList<DeviceInfo>();
        List<DeviceInfo> tmpHistoryList = new ArrayList<DeviceInfo>();
        tmpHistoryList.addAll(historyList);
        for (int i = 0; i < tmpHistoryList.size(); i++) {
            DeviceInfo tempDi = tmpHistoryList.get(i);
            if (tempDi != null) {
                if (tempDi.isOnline()){
                    online.add(tempDi);
                } else if(tempDi.isInHistoryList()){
                    online.add(tempDi);
                }
            }
        }
        return online;
    }
    
    /**
     * Sends a unicast M-SEARCH to the last known address of every entry in historyList, online or
     * not. An exception for one host is logged and the loop moves on to the next host.
     */
    public void searchAllUnicast(){
        List<DeviceInfo> onLineList = new ArrayList<DeviceInfo>();
        onLineList.addAll(historyList);
        for (int i = 0; i < onLineList.size(); i++) {
            DeviceInfo dev = onLineList.get(i);
            if (dev != null && dev.getAddress() != null) {
                String host = dev.getAddress();
                try {
                    UpnpManager.getInstance().getControlPointService().searchUnicast(host);
                } catch (Exception e) {
                    LoggerFactory.getLogger(TAG).warn(Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Returns the sort initial of a name. When the first character's code is below 127 it is that
     * character itself, e.g. "Phone" gives "P"; otherwise it is FileNameComparator.toPinyin of
     * that single character. Null and empty strings come back unchanged.
     */
    private static String getInitial(String str) {
        if (str != null && !str.equals("")) {
            char cur = str.charAt(0);
            if (!(cur >= 0 && cur < 127)) {
                str = FileNameComparator.toPinyin(String.valueOf(cur));
            } else {
                str = str.substring(0, 1);
            }
        }
        return str;
    }

    /**
     * Refreshes the DeviceInfo whose UDN matches dev: it marks it online, writes it back when
     * saved and sends message 3. A device with no entry is ignored, since only addDevice creates
     * entries from network devices.
     */
    public void updateDevice(Device dev) {
        LoggerFactory.getLogger(TAG).debug(
                "updateDi:update dev:" + dev.getFriendlyName() + ":" + dev.getModelNumber());
        DeviceInfo oldDi = findByUdn(dev.getUDN());
        if (oldDi != null) {
            oldDi.setAddress(DeviceUtils.getDeviceHost(dev));
            oldDi.setName(dev.getFriendlyName());
            oldDi.setPinyin(getInitial(oldDi.getName()));
            DeviceStatus status = new DeviceStatus();
            status.setStatusText(dev.getModelNumber());
            oldDi.setOnline(true);
            oldDi.setType(status.getType());
            oldDi.setCapability(status.getLevel());

            if (oldDi.isInHistoryList()) {
                TaskQueue.getLongOperationQueue().execute(new UpdateHistoryTask(this, oldDi));
            }

            if (handler != null) {
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Same search as findByUdn, but the entry must also be online.
     */
    public DeviceInfo findOnlineDevice(String udn) {
        if (udn != null) {
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            devices.addAll(historyList);
            for (DeviceInfo device : devices) {
                if (device != null && udn.equals(device.getUdn()) && device.isOnline()) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Searches a copy of historyList in order and returns the first entry whose UDN equals udn, or
     * null when udn is null or has no match.
     */
    public DeviceInfo findByUdn(String udn) {
        if (udn != null) {
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            devices.addAll(historyList);
            for (DeviceInfo device : devices) {
                if (device != null && udn.equals(device.getUdn())) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Matches on address among online entries that have a UDN; if two online entries share an
     * address, the one earlier in historyList wins.
     */
    public DeviceInfo findByHost(String host) {
        if (host != null) {
            List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
            devices.addAll(historyList);
            for (DeviceInfo device : devices) {
                if (device != null && device.getUdn() != null && host.equals(device.getAddress())
                        && device.isOnline()) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Message 3 is sent even when no entry matches dev's UDN.
     */
    public void markOffline(Device dev) {
        DeviceInfo di = findByUdn(dev.getUDN());
        if (di != null) {
            di.setOnline(false);
        }

        if (handler != null) {
            handler.sendEmptyMessage(3);
        }
    }
    
    /**
     * Drops every entry not saved in history and marks the saved ones offline, so afterwards
     * historyList holds only saved devices, all of them offline. Deleting through the iterator
     * avoids a ConcurrentModificationException in the middle of the loop.
     */
    public void clearDisconnected() {
        synchronized (historyList) {
            Iterator<DeviceInfo> itr = historyList.iterator();
            while (itr.hasNext()) {
                DeviceInfo di = itr.next();
                if (di.isInHistoryList()) {
                    di.setOnline(false);
                } else {
                    itr.remove();
                }
            }
        }
        
        if (null != handler) {
            handler.sendEmptyMessage(2);
        }
        LoggerFactory.getLogger(TAG).debug("clearDis");
    }

    /**
     * 添加设备到历史列表
     */
    public boolean addToHistory(DeviceInfo newDi) {
        // Returns true for any non-null DeviceInfo with a UDN, whether or not anything changed.
        // For a known UDN, the existing entry is flagged, and the write is queued only if it was
        // not flagged before. For an unknown UDN, newDi itself is flagged, appended and written.
        // In both cases the record handed to AddHistoryTask is newDi.
        boolean isProcessed = false;
        if ((newDi != null) && (newDi.getUdn() != null)) {
            boolean isUpdate = false;
            DeviceInfo oldDi = findByUdn(newDi.getUdn());
            if (oldDi != null) {
                LoggerFactory.getLogger(TAG).info("addToHistoryList:find oldDi,set in history.");
                isUpdate = !oldDi.isInHistoryList();
                oldDi.setInHistoryList(true);
            } else {
                LoggerFactory.getLogger(TAG).info("addToHistoryList:oldDi is empty.");
                synchronized (historyList) {
                    newDi.setInHistoryList(true);
                    historyList.add(newDi);
                    isUpdate = true;
                }
            }

            if (isUpdate) {
                TaskQueue.getLongOperationQueue().execute(new AddHistoryTask(this, newDi));
            }

            isProcessed = true;
        } else {
            LoggerFactory.getLogger(TAG).warn("addDeviceToHistoryList:di is empty.");
        }
        return isProcessed;
    }

    /**
     * 从历史列表删除设备
     * 
     * @param deviceUDN
     */
    public boolean deleteFromHistory(String deviceUDN) {
        // Clears the saved flag and queues the database delete only when the UDN is in
        // historyList. The entry stays in memory until clearDisconnected drops it. Returns true
        // for any non-empty UDN, even an unknown one.
        boolean isProcessed = false;
        if ((deviceUDN != null) && !deviceUDN.isEmpty()) {
            boolean isUpdate = false;
            DeviceInfo newDi = findByUdn(deviceUDN);
            if (newDi != null) {
                newDi.setInHistoryList(false);
                isUpdate = true;
            }

            if (isUpdate) {
                TaskQueue.getLongOperationQueue().execute(new DeleteHistoryTask(this, deviceUDN));
            }

            isProcessed = true;
        } else {
            LoggerFactory.getLogger(TAG).warn("delDeviceFromHistoryList:deviceUDN is empty.");
        }
        return isProcessed;
    }
}
