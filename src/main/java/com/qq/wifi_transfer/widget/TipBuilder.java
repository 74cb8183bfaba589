package com.qq.wifi_transfer.widget;

import android.content.Context;

/**
 * A short tip shown as a toast through ToastBuilder. Show it on the UI thread.
 */
public final class TipBuilder {
	private final ToastBuilder toastBuilder;

	public TipBuilder(Context context) {
		toastBuilder = new ToastBuilder(context);
	}

	public final TipBuilder setMessage(String message) {
		toastBuilder.setText(message);
		return this;
	}

	public final TipBuilder show() {
		toastBuilder.show();
		return this;
	}
}
