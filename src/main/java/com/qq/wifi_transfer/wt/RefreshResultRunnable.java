/*
 * Calls startSearch on the given WifiTransferMain with the flag fixed at construction, so starting
 * a search can be handed over as a Runnable.
 */
package com.qq.wifi_transfer.wt;

final class RefreshResultRunnable implements Runnable {
	final WifiTransferMain main;

	final boolean cpSearch;

	RefreshResultRunnable(WifiTransferMain main, boolean cpSearch) {
		this.main = main;
		this.cpSearch = cpSearch;
	}

	@Override
	public final void run() {
		main.startSearch(cpSearch);
	}
}
