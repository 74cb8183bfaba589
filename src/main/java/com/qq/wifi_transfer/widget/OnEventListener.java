/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.qq.wifi_transfer.widget;

public interface OnEventListener {
	abstract void onEvent();
}
