package com.qq.wifi_transfer.wt;

/**
 * Lets resetBackPressCount be posted or scheduled as a Runnable.
 */
final class WifiTransferRestartRunnable implements Runnable {
	final WifiTransferMain main;

	WifiTransferRestartRunnable(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public final void run() {
		this.main.resetBackPressCount();
	}
}
