/*
 * Keeps the edit title bar in step with the inbox selection, showing the selected count or a plain
 * prompt.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.device.InboxManager;

final class InboxSelectionTitleUpdater extends InboxManager {

	// Core references
	final InboxMain main;

	InboxSelectionTitleUpdater(InboxMain main, Context context) {
		super(context);
		this.main = main;
	}

	@Override
	protected void onSelectionChanged(int index) {
		// With 3 items selected, the title is picker_select_title_text formatted with 3; with 0
		// (or any value below 1) it falls back to choose_file.
		if (index > 0) {
			main.editTitleBar.setTitle(main.getString(R.string.picker_select_title_text, index));
		} else {
			main.editTitleBar.setTitle(R.string.choose_file);
		}
	}
}
