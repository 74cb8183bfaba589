/*
 * Title bar callback where index 1 finishes the history guide activity and index 0 or any other
 * index does nothing.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

final class HistoryGuideTitleListener implements IndexCallback {

	// Core references
	final HistoryDeviceGuideActivity activity;

	HistoryGuideTitleListener(HistoryDeviceGuideActivity activity) {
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
