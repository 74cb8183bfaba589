/*
 * Supplies one fragment per PickerTab, keyed by position, and names each fragment with the tab's
 * id instead of its position. When a fragment with that name already exists in the FragmentManager
 * it is reused and re-linked to its tab; otherwise the tab creates a new one. Image and album
 * fragments are always reported as changed, so notifyDataSetChanged rebuilds page 0 whenever the
 * image tab switches mode.
 */
package com.qq.wifi_transfer.picker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.qq.wifi_transfer.picker.fragment.AlbumFragment;
import com.qq.wifi_transfer.picker.fragment.ImageFragment;
import com.qq.wifi_transfer.picker.fragment.PickerFragment;

import java.util.List;

public final class PickerPagerAdapter extends FragmentPagerAdapter {
    private SparseArray<PickerTab> tabs = null;
    private FragmentManager fragmentManager = null;
    private ViewGroup pager = null;
    private List<String> titles;

    public PickerPagerAdapter(FragmentManager fm, SparseArray<PickerTab> tabs, ViewGroup vp,
            List<String> titles) {
        super(fm);
        this.tabs = tabs;
        this.pager = vp;
        this.fragmentManager = fm;
        this.titles = titles;
    }

    @Override
    public final long getItemId(int position) {
        // The item id goes into the fragment tag, so the image tab's ids 0 and 100 name different
        // fragments.
        return tabs.get(position).getTabId();
    }

    @Override
    public final int getItemPosition(Object object) {
        if (object instanceof ImageFragment || object instanceof AlbumFragment) {
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
    	// A fragment restored by the superclass is attached to its tab again, so getPage returns
    	// the live fragment.
    	Object returnValue = super.instantiateItem(container, position);
        PickerFragment fragment = (PickerFragment)returnValue;
        PickerTab tabObj = fragment.getTab();
        tabObj.setPage(fragment);
        return returnValue;
        
    }

    @Override
    public final Fragment getItem(int position) {
        // Matches FragmentPagerAdapter's tag form; for example, an album-mode image tab gives a
        // tag ending in ":100", so no existing fragment is found and createFragment builds an
        // AlbumFragment.
        String name = "android:switcher:" + pager.getId() + ":" + getItemId(position);
        
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        PickerTab tabObj = tabs.get(position);
        if (fragment == null) {
            fragment = tabObj.createFragment();
        } else {
            tabObj.setPage((PickerPage)fragment);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }
}
