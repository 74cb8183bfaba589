/*
 * Caches a media cell's picture, checkbox, duration label and overlay mask views.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class MediaHolder
{
    public ImageView photo;
    public ImageView select;
    public TextView time;
    public ImageView mask;
}
