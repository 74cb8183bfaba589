package com.qq.wifi_transfer.widget;

/**
 * A class which provides a object container referencing to Views in order to reuse them.
 */
public final class ImageHolder {
	/**
	 * Public field that callers set and read directly.
	 */
	public MultiTouchImageView image;
}
