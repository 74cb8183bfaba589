package com.qq.wifi_transfer.wt;

/**
 * Carries the start result to startSearch on the UI thread.
 */
final class RefreshResultRunnable implements Runnable {
	final WifiTransferMain main;

	final boolean showWaitUI;

	RefreshResultRunnable(WifiTransferMain main, boolean showWaitUI) {
		this.main = main;
		this.showWaitUI = showWaitUI;
	}

	@Override
	public final void run() {
		main.startSearch(showWaitUI);
	}
}
