/*
 * Row views that HistoryDeviceAdapter caches in each inflated row's tag.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
    TextView name;

    ImageView logo;

    View button;
}
