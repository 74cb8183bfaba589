package com.qq.wifi_transfer.wt;

import com.qq.wifi_transfer.widget.IndexCallback;

final class InboxEditTitleListener implements IndexCallback {

	// Core references
	final InboxMain main;

	InboxEditTitleListener(InboxMain main) {
		this.main = main;
	}

	@Override
	public void onIndexSelected(int index) {
		switch (index) {
			case 0:
				// Index 0 toggles: if all are selected it clears them, otherwise selects all.
				// updateSelectAllButton gets the new state.
				if (main.selectionManager.isAllSelected()) {
					main.selectionManager.deselectAll();
					InboxMain.updateSelectAllButton(main, false);
				} else {
					main.selectionManager.selectAll();
					InboxMain.updateSelectAllButton(main, true);
				}
				break;
			case 1:
				main.exitEditMode();
				break;
		}
	}
}
