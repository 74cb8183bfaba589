/*
 * Callback asking the host to refresh its title bar buttons.
 */
package com.qq.wifi_transfer.picker;

public interface OnTitleRefreshListener {
    void refreshTitle();
}
