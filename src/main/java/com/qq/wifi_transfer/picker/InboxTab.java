/*
 * Tab for the inbox page, with a fixed type 0 and a tab id of 3, matching its pager position.
 * createFragment creates an InboxFragment, stores it as this tab's page and binds the fragment
 * back to the tab.
 */
package com.qq.wifi_transfer.picker;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.picker.fragment.InboxFragment;

public final class InboxTab extends PickerTab {

    @Override
    public final int getType() {
        return 0;
    }

    @Override
    public final int getTabId() {
        return 3;
    }

    @Override
    public final Fragment createFragment() {
        InboxFragment f = new InboxFragment();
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
        return context.getString(R.string.picker_inbox_title);
    }
}
