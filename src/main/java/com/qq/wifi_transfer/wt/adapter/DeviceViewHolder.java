/*
 * Row views that DeviceListAdapter.getView finds once per inflated row and keeps in the row's tag.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class DeviceViewHolder {
    public ImageView icon;

    public TextView name;

    public TextView ipAddress;

    public ImageView onlineFlag;
}
