/*
 * Title bar callback for the inbox screen. Index 0 records the edit-click statistic and enters
 * edit mode; index 1 records the back-click statistic and finishes; other indexes are ignored.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.widget.IndexCallback;

final class InboxTitleListener implements IndexCallback {

	// Core references
	final InboxMain main;

	InboxTitleListener(InboxMain main) {
		this.main = main;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 0:
				// The statistic is recorded before edit mode starts, so a failure while entering
				// edit mode still leaves the click counted.
				StatisticsReportHelper.getInstance(main)
						.insertStatistics(StatisticsConstants.CLICK_EDIT_ON_INBOX);
				InboxMain.enterEditMode(main);
				break;
			case 1:
				StatisticsReportHelper.getInstance(main)
						.insertStatistics(StatisticsConstants.CLICK_BACK_ON_INBOX);
				main.finish();
				break;
		}
	}
}
