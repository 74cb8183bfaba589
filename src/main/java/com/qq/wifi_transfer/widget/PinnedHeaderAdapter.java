package com.qq.wifi_transfer.widget;

/**
 * Supplies the pinned header mode and the group click status as ints.
 */
public interface PinnedHeaderAdapter {
	public int getHeaderMode();

	public int getGroupClickStatus();
}
