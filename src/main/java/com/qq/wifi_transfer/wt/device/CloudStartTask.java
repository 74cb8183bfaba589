/*
 * Runnable that fetches the cloud discovery configuration through CloudDiscoveryApi.getConfig,
 * passing the application instance as the context.
 */
package com.qq.wifi_transfer.wt.device;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.discovery.CloudDiscoveryApi;

final class CloudStartTask implements Runnable {

    final CloudDiscoverManager cloud;

    CloudStartTask(CloudDiscoverManager discoverManager) {
        cloud = discoverManager;
    }

    @Override
    public final void run() {
        CloudDiscoveryApi.getConfig(WTApplication.getInstance());
    }
}
