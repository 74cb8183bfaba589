package com.qq.wifi_transfer.wt;

import android.net.wifi.WifiManager;

final class RefreshOnStateTask implements Runnable {

	// Core references
	final WifiStateReceiver parent;
	final int state;
	final WifiTransferMain main;

	RefreshOnStateTask(WifiStateReceiver parent, int state, WifiTransferMain main) {
		this.parent = parent;
		this.state = state;
		this.main = main;
	}

	@Override
	public void run() {
		// Only WIFI_STATE_ENABLED, with a loading dialog present, dismisses it; other states do nothing.
		if (state == WifiManager.WIFI_STATE_ENABLED && main.loadingDialog != null) {
			main.dismissLoading();
		}
	}
}
