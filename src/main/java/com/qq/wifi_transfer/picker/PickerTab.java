/*
 * Base tab that holds the page it shows, a type flag and an argument bundle. The concrete tabs
 * override the defaults (no fragment, id 0, no title) and set the protected page field when they
 * create a fragment.
 */
package com.qq.wifi_transfer.picker;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PickerTab {
    protected PickerPage page;
    private int type = 0;
    private Bundle arguments;

    public Fragment createFragment() {
        return null;
    }

    public final void setPage(PickerPage page) {
        this.page = page;
    }

    public PickerPage getPage() {
        return this.page;
    }

    public int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }
    
    public int getTabId() {
        return 0;
    }
    
    /**
     * Only stores the bundle; PickerActivity fills it before the page is created or rebuilt.
     */
    public final void setArguments(Bundle args) {
        this.arguments = args;
    }
    
    public final Bundle getArguments() {
        return arguments;
    }
    
    public String getTitle(Context context) {
        return null;
    }
}
