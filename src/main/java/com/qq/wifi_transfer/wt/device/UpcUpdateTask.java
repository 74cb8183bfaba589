/*
 * Runnable queued by DeviceConfig.setUpc. It calls update on the TransferDevice after its UPC has
 * been set.
 */
package com.qq.wifi_transfer.wt.device;

final class UpcUpdateTask implements Runnable {

    UpcUpdateTask(DeviceConfig config, TransferDevice transferDevice) {
        owner = config;
        device = transferDevice;
    }

    final DeviceConfig owner;
    final TransferDevice device;

    @Override
    public final void run() {
        device.update();
    }
}
