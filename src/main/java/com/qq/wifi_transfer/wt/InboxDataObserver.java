/*
 * On every adapter data change, this enables the title bar action only while the file adapter has
 * items. When the adapter is empty, it also resets the stored transfer total size and count to
 * zero in the default shared preferences.
 */
package com.qq.wifi_transfer.wt;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;

import com.qq.wifi_transfer.WTApplication;

final class InboxDataObserver extends DataSetObserver {

	// Core references
	final InboxMain main;

	InboxDataObserver(InboxMain main) {
		this.main = main;
	}

	@Override
	public void onChanged() {
		if (main.fileAdapter.getCount() > 0) {
			main.normalTitleBar.setActionEnabled(true);
		} else {
			main.normalTitleBar.setActionEnabled(false);
		}
		if (main.fileAdapter.getCount() == 0) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
					WTApplication.getContext());
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("transfer_total_size", 0);
			editor.putInt("transfer_total_count", 0);
			// commit writes synchronously on the calling thread, so the zeroed totals are stored
			// before onChanged returns.
			editor.commit();
		}
	}
}
