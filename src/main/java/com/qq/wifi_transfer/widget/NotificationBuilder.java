/*
 * Collects an icon, ticker, texts, a tap intent and a sound switch, then build makes an
 * auto-cancelling TransferNotification from them. Call setTicker before setContentText, because
 * the title is copied from the ticker at that moment.
 */
package com.qq.wifi_transfer.widget;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qq.wifi_transfer.R;

public final class NotificationBuilder {//builder for TransferNotification
	private Context context;

	private int icon = R.drawable.icon;
	private CharSequence ticker = "";
	private CharSequence contentTitle = "";
	private CharSequence contentText = "";
	private PendingIntent contentIntent;
	private boolean playSound = false;

	public NotificationBuilder(Context context) {
		this.context = context;
	}

	public final NotificationBuilder setTicker(CharSequence ticker) {
		this.ticker = ticker;
		return this;
	}

	public final NotificationBuilder setContentText(CharSequence text) {
		// Copies the current ticker, which is still "" if setTicker was not called yet; later
		// ticker changes do not update the title.
		this.contentTitle = this.ticker;
		this.contentText = text;
		return this;
	}

	public final NotificationBuilder setIntent(Intent intent) {
		// Uses request code 0 and flags 0. If this is never called, build passes a null
		// contentIntent.
		this.contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
		return this;
	}

	public final NotificationBuilder enableSound() {
		this.playSound = true;
		return this;
	}

	public final TransferNotification build() {
		TransferNotification sysbarNotification = new TransferNotification(icon, ticker, System.currentTimeMillis(), context);
		sysbarNotification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		sysbarNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		if (playSound)
			sysbarNotification.defaults |= Notification.DEFAULT_SOUND;
		return sysbarNotification;
	}
}
