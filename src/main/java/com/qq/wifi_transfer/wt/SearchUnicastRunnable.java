/*
 * Wraps a unicast control point search aimed at a single address as a Runnable. The address is
 * fixed when the runnable is built.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.wt.device.UpnpManager;

final class SearchUnicastRunnable implements Runnable {
	final ShowRequestMain showRequestMain;
	final String address;

	SearchUnicastRunnable(ShowRequestMain showRequestMain, String address) {
		this.showRequestMain = showRequestMain;
		this.address = address;
	}

	@Override
	public final void run() {
		UpnpManager.getInstance().getControlPointService()
				.searchUnicast(address);
	}

}
