/*
 * Logs the call and runs searchAfterStart, so that the activity's resume-time search can be posted
 * as a Runnable.
 */
package com.qq.wifi_transfer.wt;

import org.slf4j.LoggerFactory;

final class ResumeSearchRunnable implements Runnable {
	final WifiTransferMain main;

	ResumeSearchRunnable(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public final void run() {
		LoggerFactory.getLogger("WifiTransferMain").info("onResume:call searchAfterStart");
		this.main.searchAfterStart();
	}
}
