package com.qq.wifi_transfer.wt;

/**
 * Calls startSearch with a fixed cpSearch flag when posted.
 */
final class WifiTransferSearchRunnable implements Runnable {
	final WifiTransferMain main;

	final boolean cpSearch;

	WifiTransferSearchRunnable(WifiTransferMain main, boolean cpSearch) {
		this.main = main;
		this.cpSearch = cpSearch;
	}

	@Override
	public final void run() {
		this.main.startSearch(this.cpSearch);
	}
}
