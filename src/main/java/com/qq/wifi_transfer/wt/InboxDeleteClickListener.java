package com.qq.wifi_transfer.wt;

import android.view.View;

import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;

final class InboxDeleteClickListener implements View.OnClickListener {

	// Core references
	final InboxMain main;

	InboxDeleteClickListener(InboxMain main) {
		this.main = main;
	}

	@Override
	public void onClick(View v) {
		// Records event 10604 before the delete handler; the save click records 10603.
		StatisticsReportHelper.getInstance(main)
				.insertStatistics(StatisticsConstants.CLICK_DEL_ON_INBOX);
		InboxMain.confirmDeleteSelected(main);
	}
}
