package com.qq.wifi_transfer.wt;

/**
 * Calls startSearch with a fixed flag when posted.
 */
final class WifiTransferSearchRunnable implements Runnable {
	final WifiTransferMain main;

	final boolean flag;

	WifiTransferSearchRunnable(WifiTransferMain main, boolean flag) {
		this.main = main;
		this.flag = flag;
	}

	@Override
	public final void run() {
		this.main.startSearch(this.flag);
	}
}
