package com.qq.wifi_transfer.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delegate helper class which provides a non-inner class for Gallery.
 */
final class SavedStateCreator implements Parcelable.Creator {

	/**
	 * Rebuilds a TencentGallery.SavedState from a parcel. newArray returns arrays of that same
	 * type.
	 */
	@Override
	public final Object createFromParcel(Parcel in) {
		return new TencentGallery.SavedState(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new TencentGallery.SavedState[size];
	}
}
