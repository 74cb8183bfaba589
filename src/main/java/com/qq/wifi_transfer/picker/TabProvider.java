/*
 * Looks up a picker tab by its pager position index.
 */
package com.qq.wifi_transfer.picker;

public interface TabProvider {
    PickerTab getTab(int tabIndex);
}
