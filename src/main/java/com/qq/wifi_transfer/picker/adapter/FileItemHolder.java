/*
 * Caches a file row's child views, kept as the row's tag so lookups run only when a row is
 * inflated.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FileItemHolder
{
    public ImageView icon;
    public TextView name;
    public ImageView select;
    public TextView time;
    public TextView size;
}
