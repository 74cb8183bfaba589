/*
 * Tab for the all-files page, with a fixed type 0 and a tab id of 2, which is also its pager
 * position. createFragment builds an AllFragment, keeps it as this tab's page and binds the
 * fragment back to the tab.
 */
package com.qq.wifi_transfer.picker;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.picker.fragment.AllFragment;

public final class AllTab extends PickerTab {

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getTabId() {
        return 2;
    }

    @Override
    public final Fragment createFragment() {
        AllFragment f = new AllFragment();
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
        return context.getString(R.string.picker_all_title);
    }

}
