/*
 * Caches an album row's cover, name and count views in the row's tag.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class GalleryHolder
{
    ImageView cover;
    TextView name;
    TextView count;
}
