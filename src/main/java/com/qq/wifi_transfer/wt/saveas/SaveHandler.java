/*
 * Drives the saving dialog for FileSaveTask. Message 102 creates and shows a loading dialog that
 * cannot be cancelled, and 100 or 101 later put a success or failure text on it and dismiss it.
 * The activity is held through a weak reference, so each message and delayed task does nothing
 * once the activity is gone or finishing.
 */
package com.qq.wifi_transfer.wt.saveas;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.LoadingDialog;
import com.qq.wifi_transfer.widget.LoadingDialogBuilder;

import java.lang.ref.WeakReference;

import org.slf4j.LoggerFactory;

final class SaveHandler extends Handler {
	LoadingDialog dialog;
	private WeakReference<Activity> mActivityRef;

	public SaveHandler(Activity activity) {
		this.mActivityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * Errors thrown while dismissing are logged as warnings instead of being thrown on.
	 */
	static void dismissDialog(SaveHandler owner) {
		try {
			if ((owner.dialog != null) && (owner.dialog.isShowing()))
				owner.dialog.dismiss();
		} catch (Exception e) {
			LoggerFactory.getLogger("SaveAsAction").warn(
					Log.getStackTraceString(e));
		}
	}

	final Activity getActivity() {
		Activity activity = null;
		if (this.mActivityRef == null) {
			activity = null;
		} else {
			activity = this.mActivityRef.get();
			if ((activity == null) || (activity.isFinishing())) {
				activity = null;
			}
		}
		return activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		if (getActivity() == null) {
			return;
		}
		switch (msg.what) {
		case 102:
			Activity activity = getActivity();
			if (activity != null) {
				this.dialog = new LoadingDialogBuilder(
						activity).setMessage("").clearCancelListener().create();
				this.dialog.setMessage(activity.getString(R.string.saving));
				this.dialog.setOwnerActivity(activity);
				this.dialog.setCancelable(false);
				this.dialog.show();
			}
			break;
		case 100:
			// The result shows 500 ms after the message and the dialog closes at 2000 ms, so the
			// text stays visible for about 1.5 s.
			postDelayed(new ShowResultTask(this, R.string.save_suc), 500L);
			postDelayed(new DismissTask(this), 2000L);
			break;
		case 101:
			postDelayed(new ShowResultTask(this, R.string.save_fail), 500L);
			postDelayed(new DismissTask(this), 2000L);
			break;
		default:
			// Any other message code posts both tasks with no delay, and ShowResultTask gets
			// resource id 0.
			postDelayed(new ShowResultTask(this, 0), 0L);
			postDelayed(new DismissTask(this), 0L);
		}
	}
}
