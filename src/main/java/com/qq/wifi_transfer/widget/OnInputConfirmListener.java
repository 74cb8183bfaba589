/*
 * Receives a dialog button's id and the dialog's argument Bundle; returning false lets a negative
 * click dismiss the dialog.
 */
package com.qq.wifi_transfer.widget;

import android.os.Bundle;

public interface OnInputConfirmListener {
	abstract boolean onButtonClick(int which, Bundle data);
}
