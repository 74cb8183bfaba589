/*
 * Runnable that clears the LocalFileManager cache on whatever thread runs it.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.network.LocalFileManager;

final class LocalFileCacheClearTask implements Runnable {

	// Core references
	final SendReceiveMain mainActivity;

	LocalFileCacheClearTask(SendReceiveMain mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		LocalFileManager.clearCache();
	}
}
