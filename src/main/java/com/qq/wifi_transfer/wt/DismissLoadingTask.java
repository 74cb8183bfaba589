/*
 * Runnable that dismisses the main screen's loading dialog, logs it, and then posts
 * EVENT_WIFI_STATE_CHANGED to main.handler, so the handler sees the change only after the dialog
 * is gone.
 */
package com.qq.wifi_transfer.wt;

import org.slf4j.LoggerFactory;

final class DismissLoadingTask implements Runnable {

	// Core references
	final WifiStateReceiver parent;
	final WifiTransferMain main;

	DismissLoadingTask(WifiStateReceiver parent, WifiTransferMain main) {
		this.parent = parent;
		this.main = main;
	}

	@Override
	public void run() {
		main.dismissLoading();
		LoggerFactory.getLogger("WifiTransferMain").debug("send state change mLoadingBar.dismiss()");
		main.handler.sendEmptyMessage(WifiTransferMain.EVENT_WIFI_STATE_CHANGED);
	}
}
