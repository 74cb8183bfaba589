/*
 * Holds the settings for a dialog shown by AlertDialogFragment: title, message, their gravities,
 * two button labels with ids, and extras. It turns them into a Bundle for the fragment's arguments
 * and back again. Setters return the builder so calls chain. toBundle writes fixed keys and then
 * any extras; fromBundle reads the same keys and falls back to the constructor's defaults when a
 * key is missing. A button counts as present when its id is not -1, whatever its text.
 */
package com.qq.wifi_transfer.widget;

import android.os.Bundle;
import android.view.Gravity;

public final class AlertDialogBuilder {
	/**
	 * Copied in after the builder's own keys, so an extra under the same key, such as "title",
	 * replaces the builder's value.
	 */
	private Bundle extras;
	
	private String title ;
	private String message;
	private int titleGravity;
	private int messageGravity;
	private String positiveText;
	private String negativeText;
	private int positiveId;
	private int negativeId;
	/**
	 * Starts false, and only setNotCancelable writes it; toBundle does not store it, so a builder
	 * rebuilt by fromBundle keeps the constructor value.
	 */
	private boolean cancelable;
	
	public AlertDialogBuilder(){
		title = null;
        // An empty string rather than null, so the fragment gets an empty message when none is
        // set.
        message = "";
        titleGravity = Gravity.CENTER_HORIZONTAL;
        messageGravity = Gravity.LEFT;
        positiveText = null;
        negativeText = null;
        // -1 marks a button as absent for hasPositive and hasNegative.
        negativeId = -1;
        positiveId = -1;
        cancelable = false;
	}
	
	public final AlertDialogBuilder setExtras(final Bundle extras) {
        this.extras = extras;
        return this;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean hasTitle() {
        return title != null;
    }

    public final AlertDialogBuilder setTitle(final String title) {
        this.title = title;
        return this;
    }

    public final String getMessage() {
        return message;
    }

    public final AlertDialogBuilder setMessage(final String message) {
        this.message = message;
        return this;
    }

    public final int getTitleGravity() {
        return titleGravity;
    }

    public final int getMessageGravity() {
        return messageGravity;
    }

    public final String getNegativeText() {
        return negativeText;
    }

    /**
     * Sets only the id; the text stays null, so the fragment keeps the layout's own label for this
     * button.
     */
    public final AlertDialogBuilder setPositiveId(final int positiveId) {
        this.positiveId = positiveId;
        return this;
    }
    
    public final AlertDialogBuilder setNegativeId(final int negativeId) {
        this.negativeId = negativeId;
        return this;
    }

    public final int getPositiveId() {
        return positiveId;
    }

    public final int getNegativeId() {
        return negativeId;
    }

    public final AlertDialogBuilder setPositiveButton(final String positiveText, final int positiveId) {
        this.positiveText = positiveText;
        this.positiveId = positiveId;
        return this;
    }

    public final String getPositiveText() {
        return positiveText;
    }

    public final AlertDialogBuilder setNegativeButton(final String negativeText, final int negativeId) {
        this.negativeText = negativeText;
        this.negativeId = negativeId;
        return this;
    }

    /**
     * Presence follows the id, not the text: setPositiveButton("OK", -1) leaves hasPositive false.
     */
    public final boolean hasPositive() {
        return positiveId != -1;
    }

    public final boolean hasNegative() {
        return negativeId != -1;
    }

    public final AlertDialogBuilder setNotCancelable() {
        this.cancelable = false;
        return this;
    }

    public final boolean isCancelable() {
        return cancelable;
    }

    /**
     * A null string is stored as a null entry, which fromBundle then skips.
     */
    final Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("title_gravity", titleGravity);
        bundle.putCharSequence("msg", message);
        bundle.putInt("msg_gravity", messageGravity);
        bundle.putInt("pos_btn_id", positiveId);
        bundle.putCharSequence("pos_btn_text", positiveText);
        bundle.putInt("nega_btn_id", negativeId);
        bundle.putCharSequence("nega_btn_text", negativeText);
        if (extras != null) {
            bundle.putAll(extras);
        }
        return bundle;
    }

   /**
     * 从 Bundle 再次复原对象
     */
   public final AlertDialogBuilder fromBundle(final Bundle bundle) {
	   // Only the fixed keys are read back; extras stay in the Bundle and reach the click listener
	   // through the fragment's arguments.
	   CharSequence tmp = bundle.getCharSequence("title");
	   // A missing or null entry leaves the field as it was, so on a fresh builder the title stays
	   // null and the message stays empty.
	   if (tmp != null) {
		   title = tmp.toString();
	   }
	   titleGravity = bundle.getInt("title_gravity", Gravity.CENTER_HORIZONTAL);
	   tmp = bundle.getCharSequence("msg");
	   if (tmp != null) {
		   message = tmp.toString();
	   }
	   messageGravity = bundle.getInt("msg_gravity", Gravity.LEFT);
	   // The -1 default means a Bundle without this key yields no positive button.
	   positiveId = bundle.getInt("pos_btn_id", -1);
	   tmp = bundle.getCharSequence("pos_btn_text");
	   if (tmp != null) {
		   positiveText = tmp.toString();
	   }
	   negativeId = bundle.getInt("nega_btn_id", -1);
	   tmp = bundle.getCharSequence("nega_btn_text");
	   if (tmp != null) {
		   negativeText = tmp.toString();
	   }
	   return this;
   }
}
