package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.ResultCallback;

/**
 * Starts the search on the UI thread once the services run on the own hotspot.
 */
final class HotspotSearchStartListener implements ResultCallback {
	final WifiTransferMain main;

	HotspotSearchStartListener(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public final void onResult(boolean result) {
		main.runOnUiThread(new WifiTransferSearchRunnable(main, result));
	}
}
