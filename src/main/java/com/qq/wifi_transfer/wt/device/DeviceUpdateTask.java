/*
 * A Runnable queued by ShareFileManager.setModelEnabled that calls update on the UPnP device
 * service; run never reads the stored manager.
 */
package com.qq.wifi_transfer.wt.device;

final class DeviceUpdateTask implements Runnable {
	final ShareFileManager shareFileManager;

	DeviceUpdateTask(ShareFileManager manager) {
		shareFileManager = manager;
	}

	@Override
	public final void run() {
		UpnpManager.getInstance().getDeviceService().update();
	}
}
