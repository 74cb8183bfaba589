/*
 * Runnable that resets discovery state and then starts a UPnP search followed by a cloud search,
 * in that order, through DeviceDiscoverHelper.
 */
package com.qq.wifi_transfer.wt.device;

final class SearchUnavailableDevicesTask implements Runnable {

    final TransferHelper owner;

    SearchUnavailableDevicesTask(TransferHelper transferHelper) {
        owner = transferHelper;
    }

    @Override
    public final void run() {
        DeviceDiscoverHelper.resetSearch();
        DeviceDiscoverHelper.searchUpnpDevices();
        DeviceDiscoverHelper.searchCloudDevices();
    }
}
