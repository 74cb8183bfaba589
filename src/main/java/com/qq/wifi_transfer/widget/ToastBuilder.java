package com.qq.wifi_transfer.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.wifi_transfer.R;

/**
 * A class which eases much more efforts to create and display a Toast.
 * You may create this class in any thread, but show it on UI thread.
 */
public final class ToastBuilder {
	/**
	 * Package-visible so the runnables can read context and assign toast.
	 */
	Context context;
	Toast toast;
	private String text = "";
	private View customView = null;
	private boolean useHtml = false;

	/**
	 * Only an Activity context gets the Toast created in advance. Other contexts create it lazily
	 * in display.
	 */
	public ToastBuilder(Context context) {
		this.context = context;
		//create toast on UI thread
		if (this.context instanceof android.app.Activity) {
			((Activity) this.context).runOnUiThread(new ToastInitRunnable(this));
		}
	}

	public final ToastBuilder setText(String text) {
		this.text = text;
		return this;
	}

	public final ToastBuilder setTextRes(int resId) {
		this.text = (String) context.getText(resId);
		return this;
	}

	/**
	 * With a context that is not an Activity, this method and showWithYOffset do nothing.
	 */
	public final ToastBuilder showOnUiThread() {
		if (this.context instanceof android.app.Activity) {
			((Activity) this.context).runOnUiThread(new ToastShowRunnable(this, 0));
		}
		return this;
	}

	/**
	 * Shows on the calling thread, which must be the UI thread.
	 */
	public final ToastBuilder show() {
		display(Toast.LENGTH_SHORT, 0, 0);
		return this;
	}

	final void display(int duration, int xOffset, int yOffset) {
		// Reuses the Toast made by ToastInitRunnable if that has already run.
		if (toast == null)
			toast = new Toast(context);

		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, xOffset, yOffset);

		// A custom view replaces the inflated layout, so text and useHtml are then ignored.
		if (customView != null) {
			toast.setView(customView);
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.custom_toast_text_id);

			if (tv != null) {
				if (useHtml)
					tv.setText(Html.fromHtml(text));
				else
					tv.setText(text);
				// Width in raw pixels, not dp. A display 720 px wide gives 660.
				tv.setWidth((((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()) - 60);
			}

			toast.setView(layout);
		}
		toast.show();//must be called on the UI thread
	}

	public final ToastBuilder showWithYOffset(int yOffset) {
		if (this.context instanceof android.app.Activity) {
			((Activity) this.context).runOnUiThread(new ToastShowRunnable(this, yOffset));
		}
		return this;
	}
}
