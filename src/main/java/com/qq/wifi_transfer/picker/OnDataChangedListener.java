/*
 * Callback fired when a tab's data or mode has changed.
 */
package com.qq.wifi_transfer.picker;

public interface OnDataChangedListener {
    void onDataChanged();
}
