package com.qq.wifi_transfer.widget;

/**
 * Called with the index of the selected group.
 */
public interface IndexCallback {
	public void onIndexSelected(int currentGroup);
}
