/*
 * Row views that ReceiveReportAdapter.getView finds once and keeps in each row's tag.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ReceiveReportViewHolder {
    ImageView icon;

    TextView fileName;

    TextView sendTime;

    TextView fileSize;
}
