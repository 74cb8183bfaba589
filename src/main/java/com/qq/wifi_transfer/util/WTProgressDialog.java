package com.qq.wifi_transfer.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog for a file download, showing the file name as its message.
 */
public class WTProgressDialog extends ProgressDialog {

	public WTProgressDialog(Context context) {
		super(context);
	}

	public WTProgressDialog withTitle(String title) {
		setTitle(title);
		return this;
	}

	public void setFileName(String fileName) {
		setMessage(fileName);
	}

	public WTProgressDialog withNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
		return this;
	}
}
