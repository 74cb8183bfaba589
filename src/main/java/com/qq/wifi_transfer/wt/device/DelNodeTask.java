/*
 * Runnable that removes this device's node from cloud discovery. The node is keyed by the Wi-Fi
 * access point's BSSID and the local Wi-Fi MAC, and the task only logs when either address is
 * missing.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.discovery.CloudDiscoveryApi;
import com.qq.wifi_transfer.wt.network.NetUtils;

import org.slf4j.LoggerFactory;

final class DelNodeTask implements Runnable {

    final CloudDiscoverManager cloud;

    DelNodeTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        String apMac = NetUtils.getWifiBssid(WTApplication.getInstance());
        String localMac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
        // A null or empty string counts as missing. Unlike UploadNodeTask, the BSSID does not fall
        // back to the local MAC, so both values must be present before delNode is called.
        boolean apMacIsValid = apMac != null && !apMac.equals("");
        boolean localMacIsValid = localMac != null && !localMac.equals("");
        if (apMacIsValid && localMacIsValid) {
            CloudDiscoveryApi.delNode(WTApplication.getInstance(), apMac, localMac);
            return;
        }
        String logInfo = "delNode not run:apMac=" + apMac +
                ",localMac=" + localMac;
        LoggerFactory.getLogger("CloudDiscoverManager").info(logInfo);
    }
}
