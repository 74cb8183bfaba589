package com.qq.wifi_transfer.wt;

final class RefreshOnStateTask implements Runnable {

	// Core references
	final WifiStateReceiver parent;
	final int index;
	final WifiTransferMain main;

	RefreshOnStateTask(WifiStateReceiver parent, int index, WifiTransferMain main) {
		this.parent = parent;
		this.index = index;
		this.main = main;
	}

	@Override
	public void run() {
		// Only index 3, with a loading dialog present, dismisses it; other indexes do nothing.
		if (index == 3 && main.loadingDialog != null) {
			main.dismissLoading();
		}
	}
}
