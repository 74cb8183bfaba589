package com.qq.wifi_transfer.wt;

import android.database.DataSetObserver;

final class SettingsDataObserver extends DataSetObserver {

	// Core references
	final SettingsMain activity;

	SettingsDataObserver(SettingsMain activity) {
		this.activity = activity;
	}

	/**
	 * Any adapter data change refreshes the auto-receive text.
	 */
	@Override
	public void onChanged() {
		activity.updateAutoReceiveText();
	}
}
