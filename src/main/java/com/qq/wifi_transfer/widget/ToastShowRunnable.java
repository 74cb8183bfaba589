package com.qq.wifi_transfer.widget;

import android.widget.Toast;

/**
 * A delegate helper class which provides a non-inner class for ToastBuilder.
 */
final class ToastShowRunnable implements Runnable {
	final ToastBuilder builder;
	final int duration;
	final int xOffset;
	final int yOffset;

	ToastShowRunnable(ToastBuilder builder, int yOffset) {
		this.builder = builder;
		this.duration = Toast.LENGTH_SHORT;
		this.xOffset = 0;
		this.yOffset = yOffset;
	}

	@Override
	public final void run() {
		// Runs on the UI thread through runOnUiThread, using the values stored by the constructor.
		builder.display(duration, xOffset, yOffset);
	}
}
