/*
 * Holds a dialog's title, message, hint, gravities and two optional buttons, and copies them to
 * and from a Bundle so a dialog fragment can rebuild its view from its arguments. Callers chain
 * setters on a new instance, and toBundle flattens it into a Bundle. On the other side, fromBundle
 * fills a fresh instance, whose getters and has-checks then drive the layout. A button id of -1
 * marks a missing button; withPositiveButton gives id 0 and withNegativeButton gives id 1.
 */
package com.qq.wifi_transfer.widget;

import android.os.Bundle;
import android.view.Gravity;

public final class DialogParams {
	// dialog layout components
	private String title = null;
	private String message = "";
	private String hint = "";
	private int titleGravity = Gravity.CENTER_HORIZONTAL;
	private int messageGravity = Gravity.LEFT;

	private String positiveText = null;
	private String negativeText = null;

	/**
	 * Stays -1 until withPositiveButton is called; InputDialogFragment uses this id as the
	 * button's tag and passes it to the click listener.
	 */
	private int positiveButtonId = -1;
	private int negativeButtonId = -1;

	private Bundle extras;

	public final String getTitle() {
		return title;
	}

	public final boolean hasTitle() {
		return title != null;
	}

	public final DialogParams setTitle(String title) {
		this.title = title;
		return this;
	}

	public final String getMessage() {
		return message;
	}

	public final String getHint() {
		return hint;
	}

	public final DialogParams setHint(String hint) {
		this.hint = hint;
		return this;
	}

	public final int getTitleGravity() {
		return titleGravity;
	}

	public final int getMessageGravity() {
		return messageGravity;
	}

	public final String getPositiveText() {
		return positiveText;
	}

	public final DialogParams withPositiveButton() {
		positiveButtonId = 0;
		return this;
	}

	public final DialogParams withNegativeButton() {
		negativeButtonId = 1;
		return this;
	}

	public final int getPositiveButtonId() {
		return positiveButtonId;
	}

	public final int getNegativeButtonId() {
		return negativeButtonId;
	}

	public final String getNegativeText() {
		return negativeText;
	}

	public final boolean hasPositiveButton() {
		return positiveButtonId != -1;
	}

	public final boolean hasNegativeButton() {
		return negativeButtonId != -1;
	}

	/**
	 * Keys here must match the ones fromBundle reads. Extras are added last, so an extras entry
	 * with the same key, for example "msg", overwrites the value written above.
	 */
	final Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putCharSequence("title", title);
		bundle.putInt("title_gravity", titleGravity);
		bundle.putCharSequence("msg", message);
		bundle.putCharSequence("hint", hint);
		bundle.putInt("msg_gravity", messageGravity);

		bundle.putInt("pos_btn_id", positiveButtonId);
		bundle.putCharSequence("pos_btn_text", positiveText);
		bundle.putInt("nega_btn_id", negativeButtonId);
		bundle.putCharSequence("nega_btn_text", negativeText);

		if (extras != null) {
			bundle.putAll(extras);
		}

		return bundle;
	}

	/**
	 * Mutates and returns this instance. A missing or null text key leaves the current field
	 * unchanged, but a missing int key resets the field to its default. For example, with no
	 * "pos_btn_id" the id becomes -1 and hasPositiveButton returns false.
	 */
	public final DialogParams fromBundle(Bundle bundle) {
		CharSequence title = bundle.getCharSequence("title");
		if (title != null) {
			this.title = title.toString();
		}
		titleGravity = bundle.getInt("title_gravity", Gravity.CENTER_HORIZONTAL);

		CharSequence message = bundle
				.getCharSequence("msg");
		if (message != null) {
			this.message = message.toString();
		}
		CharSequence hint = bundle
				.getCharSequence("hint");
		if (hint != null) {
			this.hint = hint.toString();
		}
		messageGravity = bundle.getInt("msg_gravity", Gravity.LEFT);

		// -1 means the button is absent
		positiveButtonId = bundle.getInt("pos_btn_id", -1);
		CharSequence posText = bundle
				.getCharSequence("pos_btn_text");
		if (posText != null)
			this.positiveText = posText.toString();

		negativeButtonId = bundle.getInt("nega_btn_id", -1);
		CharSequence negaText = bundle
				.getCharSequence("nega_btn_text");
		if (negaText != null)
			this.negativeText = negaText.toString();

		return this;
	}
}
