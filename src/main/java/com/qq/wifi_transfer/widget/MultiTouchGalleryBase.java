package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Base of the old gallery in wt/ui; subclasses override Gallery's gesture and key handling.
 */
public class MultiTouchGalleryBase extends Gallery {

	public MultiTouchGalleryBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiTouchGalleryBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
