/*
 * Callback a page uses to tell its host that its content changed.
 */
package com.qq.wifi_transfer.picker;

public interface OnContentChangedListener {
    void onPageContentChanged();
}
