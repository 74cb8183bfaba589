/*
 * Row views that InboxFileAdapter.getView finds once and keeps in the row's tag.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class InboxViewHolder {
    ImageView icon;

    ImageView checkbox;

    TextView fileName;

    TextView sendTime;

    TextView fileSize;
}
