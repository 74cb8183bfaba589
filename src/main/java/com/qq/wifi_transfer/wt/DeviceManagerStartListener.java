/*
 * Turns the device manager's start result into a search on the UI thread: onResult posts a
 * DeviceManagerStartRunnable that carries the boolean result as its cpSearch flag.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ResultCallback;

/**
 * device manager start listener
 */
final class DeviceManagerStartListener implements ResultCallback {
	final WifiTransferMain main;

	DeviceManagerStartListener(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public final void onResult(final boolean result) {
		main.runOnUiThread(new DeviceManagerStartRunnable(this, result));
	}
}
