/*
 * Runnable that registers this device as a cloud discovery node with its access point BSSID, Wi-Fi
 * MAC, IP address and nickname. It runs on the short operation queue. NodeCheckTimerTask starts it
 * on each tick, and DeviceConfig.setNickName starts it after a rename.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.discovery.CloudDiscoveryApi;
import com.qq.wifi_transfer.wt.network.NetUtils;

import org.slf4j.LoggerFactory;

final class UploadNodeTask implements Runnable {

    final CloudDiscoverManager cloud;

    UploadNodeTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        String apMac = NetUtils.getWifiBssid(WTApplication.getInstance());
        String localMac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
        String localIp = NetworkUtils.getIpAddress();
        String localName = DeviceConfig.getInstance().getNickName();
        DeviceConfig.getInstance();

        // Without a BSSID, the local MAC is sent as the access point key. In that case the local
        // MAC alone decides the address part of the check below.
        if (apMac == null || apMac.equals("")) {
            apMac = localMac;
        }
        // 取不到有效IP时使用默认地址
        if (!cloud.isValidIp(localIp)) {
            localIp = "192.168.43.10";
        }
        // These debug lines log each condition separately, after the fallbacks above, so they show
        // which one blocks the upload.
        LoggerFactory.getLogger("CloudDiscoverManager").debug("isValid apMac:" + (apMac != null && !apMac.equals("")));
        LoggerFactory.getLogger("CloudDiscoverManager").debug("isValid localIp:" + cloud.isValidIp(localIp));
        LoggerFactory.getLogger("CloudDiscoverManager").debug("isValid localName:" + (localName != null && !localName.equals("")));
        LoggerFactory.getLogger("CloudDiscoverManager").debug("isValid localMac:" + (localMac != null && !localMac.equals("")));

        // If any check fails, upNode is skipped and the values are logged after substitution. For
        // example, an empty BSSID is logged as the local MAC.
        if (apMac != null && !apMac.equals("") && cloud.isValidIp(localIp)
                && localName != null && !localName.equals("")
                && localMac != null && !localMac.equals("")) {
            CloudDiscoveryApi.upNode(WTApplication.getInstance(), apMac, localMac, localIp, localName, true);
            return;
        }
        String logInfo = "uploadNode not run:apMac=" + apMac +
                ",localMac=" + localMac +
                ",localIp=" + localIp +
                ",localName=" + localName;
        LoggerFactory.getLogger("CloudDiscoverManager").info(logInfo);
    }
}
