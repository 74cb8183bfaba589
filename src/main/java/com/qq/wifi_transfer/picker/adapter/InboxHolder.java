package com.qq.wifi_transfer.picker.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches an inbox row's checkbox, icon and text views for reuse.
 */
public final class InboxHolder
{
    ImageView select;
    ImageView icon;
    TextView  name;
    TextView  time;
    TextView  size;
}
