/*
 * Handler owned by HistoryDeviceAdapter to redraw that adapter. refresh and removeDevice post
 * REFRESH_LIST, and handleTarget casts its target to HistoryDeviceAdapter and calls
 * notifyDataSetChanged; it ignores every other message code.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.os.Message;

import com.qq.wifi_transfer.util.WeakTargetHandler;

final class DeviceRefreshHandler extends WeakTargetHandler {
    static final int REFRESH_LIST = 100;

    @Override
    protected final void handleTarget(Object target, Message msg) {
        HistoryDeviceAdapter adapter = (HistoryDeviceAdapter) target;
        switch (msg.what) {
            case REFRESH_LIST:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    DeviceRefreshHandler(HistoryDeviceAdapter target) {
        super(target);
    }
}
