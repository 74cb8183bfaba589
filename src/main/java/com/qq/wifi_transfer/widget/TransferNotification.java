/*
 * A Notification that looks up the system NotificationManager when constructed and posts itself
 * under id 1000 on show(); showing again under the same id replaces the earlier notification.
 */
package com.qq.wifi_transfer.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class TransferNotification extends Notification {
	
	public NotificationManager notificationManager;
	
	public int notificationId ;
	
	public TransferNotification(int icon, CharSequence tickerText, long when, Context context) {
		super(icon, tickerText, when);
		notificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationId = 1000 ;
	}
	
	public final void show(){
		notificationManager.notify(notificationId, this) ;
	}
	
}
