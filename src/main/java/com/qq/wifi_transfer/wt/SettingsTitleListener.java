/*
 * Title bar callback for the settings screen. Index 0 opens AboutActivity on top of it, index 1
 * finishes settings, and other indexes are ignored.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;

import com.qq.wifi_transfer.widget.IndexCallback;

final class SettingsTitleListener implements IndexCallback {

	// Core references
	final SettingsMain activity;

	SettingsTitleListener(SettingsMain activity) {
		this.activity = activity;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 0:
				activity.startActivity(new Intent(activity, AboutActivity.class));
				break;
			case 1:
				activity.finish();
				break;
		}
	}
}
