/*
 * Tab at pager position 0 that switches between an all-images page and a single-album page,
 * depending on the type set on it. The tab id and the fragment class both follow that type, so
 * changing the type gives the page a new identity in the pager.
 */
package com.qq.wifi_transfer.picker;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.picker.fragment.AlbumFragment;
import com.qq.wifi_transfer.picker.fragment.ImageFragment;
import com.qq.wifi_transfer.picker.fragment.PickerFragment;

public final class ImageTab extends PickerTab {

    @Override
    public final int getTabId() {
        // type 0 shows all images, otherwise a single album
        if (getType() == 0) {
            return 0;
        } else {
            // Id 100 gives the album fragment a different pager tag from the all-images fragment.
            return 100; 
        }
    }

    @Override
    public final Fragment createFragment() {
        PickerFragment f;
        if (getType() == 0) {
            f = new ImageFragment();
        } else {
            f = new AlbumFragment();
        }
        page = f;
        page.bindTab(this);
        return f;
    }

    @Override
    public final PickerPage getPage() {
        return page;
    }

    @Override
    public final String getTitle(Context context) {
        return context.getString(R.string.picker_image_title);
    }

}
