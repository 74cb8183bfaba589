/*
 * Runs on the UI thread after the device manager has started. It launches a search whose control
 * point step follows the start result, then resets the upc on DeviceConfig, in that order.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.DeviceConfig;

import org.slf4j.LoggerFactory;

final class DeviceManagerStartRunnable implements Runnable {
	final DeviceManagerStartListener listener;

	final boolean cpSearch;

	DeviceManagerStartRunnable(DeviceManagerStartListener listener,
			boolean cpSearch) {
		this.listener = listener;
		this.cpSearch = cpSearch;
	}

	@Override
	public final void run() {
		listener.main.startSearch(this.cpSearch);
		// 重新设置upc
		DeviceConfig.getInstance().setUpc();
		LoggerFactory.getLogger("WifiTransferMain").info("search after start.");
	}
}
