/*
 * Delayed task that puts the result string on the save dialog and shows it again. It is skipped
 * once the activity is gone, and it relies on message 102 having created the dialog.
 */
package com.qq.wifi_transfer.wt.saveas;

import android.app.Activity;

final class ShowResultTask implements Runnable {
	final SaveHandler owner;
	final int msgRes;

	ShowResultTask(SaveHandler owner, int msgRes) {
		this.owner = owner;
		this.msgRes = msgRes;
	}

	@Override
	public final void run() {
		Activity activity = owner.getActivity();
		if (activity != null) {
			owner.dialog.setMessage(activity.getString(this.msgRes));
			owner.dialog.setOwnerActivity(activity);
			owner.dialog.show();
		}
	}
}
