package com.qq.wifi_transfer.widget;

/**
 * Called with the index of the selected item.
 */
public interface IndexCallback {
	public void onIndexSelected(int index);
}
