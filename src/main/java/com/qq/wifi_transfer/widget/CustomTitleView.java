package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.wifi_transfer.R;

/**
 * Title bar with a left (back) button, a title and a right (action) button with a "new" badge.
 * A click on the right button reports index 0, on the left button index 1. Layout attributes
 * give the initial title, texts and visibility; without them the title is the app name, the left
 * button reads "Back" and both buttons show.
 */
public class CustomTitleView extends FrameLayout implements View.OnClickListener {
	private final Button leftButton;
	private final Button rightButton;
	private final TextView titleText;
	private final View newNotice;
	private IndexCallback titleClickListener;

	public CustomTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.custom_title_view, this, true);
		leftButton = (Button) findViewById(R.id.title_left_button);
		rightButton = (Button) findViewById(R.id.title_right_button);
		titleText = (TextView) findViewById(R.id.title_text);
		newNotice = findViewById(R.id.title_new_notice);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleView);
		String title = a.getString(R.styleable.CustomTitleView_titleText);
		String left = a.getString(R.styleable.CustomTitleView_leftText);
		titleText.setText(title != null ? title : context.getString(R.string.app_name));
		leftButton.setText(left != null ? left : context.getString(R.string.nav_back));
		rightButton.setText(a.getString(R.styleable.CustomTitleView_rightText));
		setLeftButtonVisible(a.getBoolean(R.styleable.CustomTitleView_leftVisible, true));
		setRightButtonVisible(a.getBoolean(R.styleable.CustomTitleView_rightVisible, true));
		a.recycle();
	}

	@Override
	public void onClick(View v) {
		if (titleClickListener != null) {
			titleClickListener.onIndexSelected(v == rightButton ? 0 : 1);
		}
	}

	public final void setOnTitleClickListener(IndexCallback listener) {
		titleClickListener = listener;
	}

	public final void setTitle(int resId) {
		titleText.setText(resId);
	}

	public final void setTitle(String title) {
		titleText.setText(title);
	}

	public final void setLeftButtonText(int resId) {
		leftButton.setText(resId);
	}

	public final void setRightButtonText(int resId) {
		rightButton.setText(resId);
	}

	public final void setLeftButtonVisible(boolean visible) {
		leftButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setRightButtonVisible(boolean visible) {
		rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Shows or hides the "new" badge on the right button. */
	public final void setNewNoticeVisible(boolean visible) {
		newNotice.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** Enables or disables the right (action) button. */
	public final void setActionEnabled(boolean enabled) {
		rightButton.setEnabled(enabled);
	}
}
