/*
 * Runnable that asks CloudDiscoveryApi for the node list seen behind the current access point. The
 * request is keyed by the Wi-Fi BSSID and the local Wi-Fi MAC.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.discovery.CloudDiscoveryApi;
import com.qq.wifi_transfer.wt.network.NetUtils;

import org.slf4j.LoggerFactory;

final class GetNodeListTask implements Runnable {

    final CloudDiscoverManager cloud;

    GetNodeListTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        String apMac = NetUtils.getWifiBssid(WTApplication.getInstance());
        String localMac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
        // Both values must be non-null and non-empty. Otherwise the request is skipped, and only
        // an info line with the raw values is logged under the CloudDiscoverManager logger name.
        boolean apMacIsValid = apMac != null && !apMac.equals("");
        boolean localMacIsValid = localMac != null && !localMac.equals("");
        if (apMacIsValid && localMacIsValid) {
            CloudDiscoveryApi.getList(WTApplication.getInstance(), apMac, localMac);
            return;
        }
        String logInfo = "getNodeList not run:apMac=" + apMac +
                ",localMac=" + localMac;
        LoggerFactory.getLogger("CloudDiscoverManager").info(logInfo);
    }
}
