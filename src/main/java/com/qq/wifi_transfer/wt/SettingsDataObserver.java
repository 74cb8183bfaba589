package com.qq.wifi_transfer.wt;

import android.database.DataSetObserver;

final class SettingsDataObserver extends DataSetObserver {

	// Core references
	final SettingsMain activity;

	SettingsDataObserver(SettingsMain activity) {
		this.activity = activity;
	}

	/**
	 * Any adapter data change rebuilds the auto-receive device rows.
	 */
	@Override
	public void onChanged() {
		SettingsMain.refreshDeviceList(activity);
	}
}
