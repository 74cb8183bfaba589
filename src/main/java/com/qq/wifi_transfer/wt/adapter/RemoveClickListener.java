/*
 * Click handler for a history row's remove button. It looks up the device at its fixed position in
 * HistoryDeviceAdapter's list and passes that device's UDN to the adapter's DeviceRemoveListener.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.view.View;

import com.qq.wifi_transfer.wt.entity.DeviceInfo;

import org.slf4j.LoggerFactory;

/**
 * 从历史记录中删除
 */
final class RemoveClickListener implements View.OnClickListener {
    final HistoryDeviceAdapter adapter;

    final int position;

    RemoveClickListener(HistoryDeviceAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.removeListener == null) {
            LoggerFactory.getLogger(HistoryDeviceAdapter.TAG).warn("set DeviceRemoveListener first.");
            return;
        }

        // The position is fixed when the row is bound, so after the list shrinks it may be past
        // the end; that case is logged and skipped.
        if (position < 0 || position >= adapter.devices.size()) {
            LoggerFactory.getLogger(HistoryDeviceAdapter.TAG).warn(
                    "onClick to remove device: invalid position");
            return;
        }

        DeviceInfo device = adapter.devices.get(position);
        adapter.removeListener.onRemoveDevice(device.getUdn());
    }
}
