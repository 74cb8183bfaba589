/*
 * Persists device settings (nickname, mute, discovery flag) in a private SharedPreferences file
 * and pushes nickname, status and UPC changes onto the live UPnP device. Each setter writes its
 * preference with commit, then fetches UpnpManager and its TransferDevice, changes the device
 * field and queues the matching update task on the short operation queue. The setters are
 * synchronized on the singleton, so two changes cannot interleave their write-and-push steps. The
 * device update itself runs later on the queue.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.thread.TaskQueue;

import org.slf4j.LoggerFactory;

/**
 * 负责设备相关的配置
 */
public final class DeviceConfig {

    /**
     * Created lazily by getInstance. Because getInstance is synchronized, concurrent first calls
     * build only one instance.
     */
    private static DeviceConfig instance = null;

    /**
     * Field initializers run before the constructor body, so context is already set when the
     * constructor opens prefs from it.
     */
    private WTApplication context = WTApplication.getInstance();
    private SharedPreferences prefs;

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public synchronized static DeviceConfig getInstance() {
        if (instance == null) {
            instance = new DeviceConfig();
        }
        return instance;
    }

    private DeviceConfig() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("device_settings", Context.MODE_PRIVATE);
        }
    }

    /**
     * 获取昵称
     */
    public final String getNickName() {
        // Default used when no nickname was saved: MODEL "X1" and ID "AB12" give "X1 AB12".
        // setNickName stores this same default for null or empty input.
        String defaultName = Build.MODEL + " " + Build.ID;
        return prefs.getString("nick_name", defaultName);
    }

    /**
     * 开始发现服务
     */
    public synchronized void startDiscovery() {
        // The flag is saved before the null checks below, so it stays set even when the device is
        // unavailable and the method returns early.
        prefs.edit().putBoolean("device_discovery", true).commit();
        DeviceStatus status = new DeviceStatus();
        ShareFileManager shareFileManage = ShareFileManager.getInstance();
        boolean isShared = shareFileManage.isModelEnabled();

        UpnpManager upnpManager = UpnpManager.getInstance();
        if (upnpManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("DeviceManager is null.");
            return;
        }
        TransferDevice device = upnpManager.getDeviceService();
        if (device == null) {
            LoggerFactory.getLogger("DeviceConfig").info("Device is null.");
            return;
        }
        // The model number carries the status text. DeviceCreator.createDevice parses a model
        // number with DeviceStatus.setStatusText to decide whether a device is listed.
        device.setModelNumber(DeviceStatus.buildStatus(isShared));
        // Publishing happens on the queue: the task calls device.update and then notifies
        // DeviceManager.
        TaskQueue.getShortOperationQueue().execute(new StatusUpdateTask(this, device));
        CloudDiscoverManager cloudDiscoverManager = upnpManager.getCloudDiscoverManager();
        if (cloudDiscoverManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("CloudDiscoverManager is null.");
            return;
        }
        cloudDiscoverManager.startEchoTimer();
    }

    /**
     * 设置昵称
     *
     * @param nikeName 昵称
     */
    public synchronized void setNickName(String nikeName) {
        if (nikeName == null || nikeName.equals("")) {
            nikeName = Build.MODEL + " " + Build.ID;
        }
        // The fallback name is what gets saved, so a later getNickName returns the default rather
        // than an empty string.
        prefs.edit().putString("nick_name", nikeName).commit();

        UpnpManager upnpManager = UpnpManager.getInstance();
        if (upnpManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("DeviceManager is null.");
            return;
        }
        TransferDevice device = upnpManager.getDeviceService();
        if (device == null) {
            LoggerFactory.getLogger("DeviceConfig").info("Device is null.");
            return;
        }
        device.setFriendlyName(nikeName);
        TaskQueue.getShortOperationQueue().execute(new FriendlyNameUpdateTask(this, device));
        CloudDiscoverManager cloudDiscoverManager = upnpManager.getCloudDiscoverManager();
        if (cloudDiscoverManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("CloudDiscoverManager is null.");
            return;
        }
        // UploadNodeTask reads getNickName, so the cloud node receives the name just committed.
        TaskQueue.getShortOperationQueue().execute(new UploadNodeTask(cloudDiscoverManager));
    }

    public synchronized void setUpc() {
        UpnpManager upnpManager = UpnpManager.getInstance();
        if (upnpManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("DeviceManager is null.");
            return;
        }
        TransferDevice device = upnpManager.getDeviceService();
        if (device == null) {
            LoggerFactory.getLogger("DeviceConfig").info("Device is null.");
            return;
        }
        // The UPC is a fixed value; it is set on the device first and then published by
        // UpcUpdateTask.
        device.setUPC("10000");
        TaskQueue.getShortOperationQueue().execute(new UpcUpdateTask(this, device));
    }

    /**
     * 设置静音
     *
     * @param value 静音
     */
    public synchronized void setMute(boolean value) {
        prefs.edit().putBoolean("mute", value).commit();
    }

    /**
     * 是否静音
     */
    public boolean isMute() {
        // Reads without taking the lock. Returns false until setMute has stored a value.
        return prefs.getBoolean("mute", false);
    }
}
