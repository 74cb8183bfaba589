/*
 * Holds a folder row's icon and name views, stored in the row's tag.
 */
package com.qq.wifi_transfer.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
    public ImageView icon;
    public TextView nameText;
}
