/*
 * Callback that receives a page's selected items whenever they change.
 */
package com.qq.wifi_transfer.picker;

import java.util.List;

public interface OnSelectionChangedListener {
    void onSelectionChanged(List<?> selectedItems);
}
