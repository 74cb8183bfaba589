package com.qq.wifi_transfer.wt;

import android.view.View;

import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;

final class InboxSaveClickListener implements View.OnClickListener {

	// Core references
	final InboxMain main;

	InboxSaveClickListener(InboxMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		// The statistics event is recorded before the save handler runs, on every click.
		StatisticsReportHelper.getInstance(main)
				.insertStatistics(StatisticsConstants.CLICK_SAVE_ON_INBOX);
		InboxMain.saveSelectedFiles(main);
	}
}
