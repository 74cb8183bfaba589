package com.qq.wifi_transfer.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** 保存/恢复状态 */
public class TencentGallery$SavedState extends View.BaseSavedState {
    int selectedIndex = 0;

    public static final Parcelable.Creator<TencentGallery$SavedState> CREATOR =  new SavedStateCreator();
    
    TencentGallery$SavedState(Parcel in){
    	super(in);
    	// Read order must match writeToParcel: the super state first, then selectedIndex.
    	selectedIndex = in.readInt();
    }
    
    TencentGallery$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(selectedIndex);
    }
}
