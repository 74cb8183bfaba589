package com.qq.wifi_transfer.widget;

/**
 * Supplies a width and a height as ints.
 */
public interface SizeProvider {
	public int getWidth();

	public int getHeight();
}
