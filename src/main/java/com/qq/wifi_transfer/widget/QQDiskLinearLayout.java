/*
 * Reports size changes of this layout, such as when the input method opens or closes. If a handler
 * is set, it sends 4096 when the layout grows and 4097 when it shrinks.
 */
package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 输入法弹出或收回，桌面大小会改变，
 * QQ桌面可以监听到。
 * */
public class QQDiskLinearLayout extends LinearLayout {
	private Handler handler;
	
	public QQDiskLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (handler != null) {
			// Growth in either dimension wins over shrinking in the other; an unchanged size sends
			// nothing.
			if (w > oldw || h > oldh) {
				handler.sendEmptyMessage(4096);
			} else if (w < oldw || h < oldh) {
				handler.sendEmptyMessage(4097);
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
