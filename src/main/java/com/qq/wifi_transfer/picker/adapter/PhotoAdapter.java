/*
 * Draws the photo grid. Each cell gets the fixed size passed in, shows the picture file through
 * the image loader, and sets its checkbox from the positions selected in MediaAdapter. Each item's
 * name is used as the picture's file path.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.api.TransferItem;

import java.util.ArrayList;

public final class PhotoAdapter extends MediaAdapter
{
    private DisplayImageOptions options;
    /**
     * One params object shared by every new cell, so all cells take the width and height given to
     * the constructor.
     */
    private AbsListView.LayoutParams itemLayoutParams = null;

    public PhotoAdapter(Context context, ArrayList<TransferItem> photos, int itemWidth, int itemHeight)
    {
        super(context, photos, itemWidth, itemHeight);

        itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);

        options =
                new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ico_image_def)
                        .showImageForEmptyUri(R.drawable.ico_image_def)
                        .showImageOnFail(R.drawable.ico_image_def)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TransferItem item = (TransferItem) this.getItem(position);

        MediaHolder holder;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.picker_photo_item, null);
            // Inflating with a null parent leaves the cell without grid layout params, so the
            // fixed cell size is applied here.
            convertView.setLayoutParams(itemLayoutParams);

            holder = new MediaHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.picker_item_photo);
            holder.mask = (ImageView) convertView.findViewById(R.id.picker_item_photo_mask);
            holder.select = (ImageView) convertView.findViewById(R.id.picker_item_photo_select);

            convertView.setTag(holder);

            // Shrinks the photo by 3 dp rounded to pixels while the mask fills the whole cell; at
            // density 2.0 that is (int)(6 + 0.5) = 6 px less in each direction.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.photo.getLayoutParams();
            //设定图片ImageView的大小从而设定其margin
            params.height = this.itemHeight - (int)(3 * context.getResources().getDisplayMetrics().density + 0.5f);
            params.width = this.itemWidth - (int)(3 * context.getResources().getDisplayMetrics().density + 0.5f);
            holder.photo.setLayoutParams(params);

            params = (FrameLayout.LayoutParams)holder.mask.getLayoutParams();
            params.height = this.itemHeight;
            params.width = this.itemWidth;
            holder.mask.setLayoutParams(params);
        }
        else
        {
            holder = (MediaHolder) convertView.getTag();
        }

        // Loaded on every bind because a recycled cell may have shown another photo.
        ImageLoader.getInstance().displayImage("file://" + item.name, holder.photo, options);
        if (selectedPositions.contains(position))
        {
            holder.select.setImageResource(R.drawable.content_cell_checkbox_highlight);
            // The tag records the drawn state as a Boolean for code that reads the checkbox later.
            holder.select.setTag(true);
        }
        else
        {
            holder.select.setImageResource(R.drawable.content_photo_checkbox_normal);
            holder.select.setTag(false);
        }
        return convertView;
    }
}
