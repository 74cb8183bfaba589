/*
 * Receives the device manager's start-finished result, logs it and passes it straight to
 * onDeviceManagerStartFinish on the calling thread, with no switch to the UI thread.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ResultCallback;

import org.slf4j.LoggerFactory;

final class DeviceManagerStartFinishListener implements ResultCallback {

	final WifiTransferMain main;

	DeviceManagerStartFinishListener(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public void onResult(boolean result) {
		LoggerFactory.getLogger("WifiTransferMain").debug("OnDeviceManagerStartFinish");
		main.onDeviceManagerStartFinish(result);
	}
}
