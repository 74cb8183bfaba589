/*
 * Runnable queued by DeviceConfig.startDiscovery. It publishes the device's new model-number
 * status with update and then sends message 3 to DeviceManager.
 */
package com.qq.wifi_transfer.wt.device;

import org.slf4j.LoggerFactory;

final class StatusUpdateTask implements Runnable {

    final DeviceConfig config;
    final TransferDevice device;

    StatusUpdateTask(DeviceConfig config, TransferDevice device) {
        this.config = config;
        this.device = device;
    }

    @Override
    public final void run() {
        device.update();

        DeviceManager deviceManager = DeviceManager.getInstance();
        // If DeviceManager is unavailable, the device update has already run and only the
        // notification is skipped.
        if (deviceManager == null) {
            LoggerFactory.getLogger("DeviceConfig").info("TransferDeviceList is null.");
            return;
        }
        deviceManager.sendMessage(3);
    }
}
