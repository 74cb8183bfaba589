/*
 * Timer task that sends message 1029 to main.handler and cancels itself once more than 60 seconds
 * have passed since main.lastUpdateTime.
 */
package com.qq.wifi_transfer.wt;

import java.util.TimerTask;

final class SendReceiveTimeoutTask extends TimerTask {

	// Core references
	final SendReceiveMain main;

	SendReceiveTimeoutTask(SendReceiveMain main) {
		this.main = main;
	}

	@Override
	public void run() {
		// At 60001 ms since the last update this fires; at exactly 60000 ms it waits for the next
		// run.
		if (System.currentTimeMillis() - main.lastUpdateTime > 60000L) {
			main.handler.sendEmptyMessage(1029);
			cancel();
		}
	}
}
