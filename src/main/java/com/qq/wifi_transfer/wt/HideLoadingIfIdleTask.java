/*
 * Runnable that dismisses the main screen's loading dialog only while main.startingAp is false, so
 * an access-point start keeps it shown.
 */
package com.qq.wifi_transfer.wt;

final class HideLoadingIfIdleTask implements Runnable {

	// Core references
	final WifiStateReceiver parent;
	final WifiTransferMain main;

	HideLoadingIfIdleTask(WifiStateReceiver parent, WifiTransferMain main) {
		this.parent = parent;
		this.main = main;
	}

	@Override
	public void run() {
		if (!main.startingAp) {
			main.dismissLoading();
		}
	}
}
