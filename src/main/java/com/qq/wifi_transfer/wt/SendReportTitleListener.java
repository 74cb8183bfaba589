/*
 * Title bar callback where index 1 finishes the send report activity and index 0 or any other
 * index does nothing.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

final class SendReportTitleListener implements IndexCallback {

	// Core references
	final SendReportActivity activity;

	SendReportTitleListener(SendReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 0:
				break;
			case 1:
				activity.finish();
				break;
		}
	}
}
