package com.qq.wifi_transfer.picker.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.qq.wifi_transfer.picker.OnContentChangedListener;
import com.qq.wifi_transfer.picker.OnSelectionChangedListener;
import com.qq.wifi_transfer.picker.PickerPage;
import com.qq.wifi_transfer.picker.PickerTab;
import com.qq.wifi_transfer.picker.TabProvider;

/**
 * Base of the picker pages. The defaults suit a page with no level to go up to: the title is the
 * tab's title, and Up and Back do nothing.
 */
public abstract class PickerFragment extends Fragment implements PickerPage {
    private final int tabIndex;
    private PickerTab tab;

    protected PickerFragment(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    public void bindTab(PickerTab pickerTab) {
        this.tab = pickerTab;
    }

    /**
     * A fragment restored by the FragmentManager was never bound, so it asks the activity.
     */
    public PickerTab getTab() {
        if (tab == null) {
            tab = ((TabProvider) getActivity()).getTab(tabIndex);
        }
        return tab;
    }

    /**
     * Only the visible page, once bound to its tab, may reset the activity's title and buttons.
     */
    protected final void notifyContentChanged() {
        if (getUserVisibleHint() && getTab().getPage() == this) {
            ((OnContentChangedListener) getActivity()).onPageContentChanged();
        }
    }

    protected final void notifySelectionChanged() {
        ((OnSelectionChangedListener) getActivity()).onSelectionChanged(getSelectedItems());
    }

    @Override
    public void confirmSelection() {
    }

    @Override
    public String getSubtitle() {
        return getTab().getTitle(getActivity());
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public boolean handleKey(int keycode, KeyEvent event) {
        return false;
    }
}
