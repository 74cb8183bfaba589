package com.qq.wifi_transfer.widget;

import android.widget.Toast;

/**
 * A delegate helper class which provides a non-inner class for ToastBuilder.
 */
final class ToastInitRunnable implements Runnable {
	final ToastBuilder builder;

	ToastInitRunnable(ToastBuilder builder) {
		this.builder = builder;
	}

	@Override
	public final void run() {
		// Runs on the UI thread so the Toast is constructed there.
		builder.toast = new Toast(builder.context);
	}
}
