/*
 * Title bar click handler for ViewFilesMain: index 1 closes the viewer and every other index is
 * ignored.
 */
package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

final class ViewFilesBackListener implements IndexCallback {

	final ViewFilesMain main;

	ViewFilesBackListener(ViewFilesMain main) {
		this.main = main;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case 1:
			main.finish();
			break;
		default:
			// Do nothing
		}
	}
}
