package com.qq.wifi_transfer.wt;

/**
 * Lets resetBackPressCount be posted or scheduled as a Runnable.
 */
final class BackPressResetRunnable implements Runnable {
	final WifiTransferMain main;

	BackPressResetRunnable(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public final void run() {
		this.main.resetBackPressCount();
	}
}
