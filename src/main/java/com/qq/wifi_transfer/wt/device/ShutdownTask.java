package com.qq.wifi_transfer.wt.device;

final class ShutdownTask implements Runnable {

    final TransferHelper owner;

    ShutdownTask(TransferHelper transferHelper) {
        owner = transferHelper;
    }

    @Override
    public final void run() {
        // Search state is reset before the UPnP and cloud searches are started again.
        DeviceDiscoverHelper.resetSearch();
        DeviceDiscoverHelper.searchUpnpDevices();
        DeviceDiscoverHelper.searchCloudDevices();
    }
}
