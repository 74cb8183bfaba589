/*
 * Runnable queued by DeviceConfig.setNickName. It calls update on the TransferDevice after its
 * friendly name has been changed.
 */
package com.qq.wifi_transfer.wt.device;

final class FriendlyNameUpdateTask implements Runnable {

    final DeviceConfig owner;
    final TransferDevice device;

    FriendlyNameUpdateTask(DeviceConfig config, TransferDevice transferDevice) {
        owner = config;
        device = transferDevice;
    }

    @Override
    public final void run() {
        device.update();
    }
}
