package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

/**
 * Only title index 0 is handled; it forwards to openSettings.
 */
final class WifiTransferTitleListener implements IndexCallback {
	final WifiTransferMain main;

	WifiTransferTitleListener(WifiTransferMain main) {
		this.main = main;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
		case 0:
			main.openSettings();
			break;
		default:
			// Do nothing
		}
	}
}
