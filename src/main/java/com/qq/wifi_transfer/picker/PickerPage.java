/*
 * Operations the host runs on the visible page: selection, confirmation, refresh, title state, key
 * handling and binding to its tab.
 */
package com.qq.wifi_transfer.picker;

import android.view.KeyEvent;

import java.util.List;

public interface PickerPage {
    void confirmSelection();
    boolean selectAll();
    boolean deselectAll();
    String getSubtitle();
    void refresh();
    boolean hasSelectableItems();
    void bindTab(PickerTab pickerTab);
    List<?> getSelectedItems();
    boolean isEmpty();
    boolean handleKey(int keycode, KeyEvent event);
}
