/*
 * Title bar callback for the receive report screen. Index 0 opens SettingsMain on top of it, index
 * 1 finishes it, and other indexes are ignored.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;

import com.qq.wifi_transfer.widget.IndexCallback;

final class ReceiveReportTitleListener implements IndexCallback {

	// Core references
	final ReceiveReportActivity activity;

	ReceiveReportTitleListener(ReceiveReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 0:
				activity.startActivity(new Intent(activity,
						SettingsMain.class));
				break;
			case 1:
				activity.finish();
				break;
		}
	}
}
