/*
 * Draws the video grid. Each cell shows a thumbnail loaded by VideoThumbnailLoader, the video's
 * length as mm:ss, and a checkbox set from the positions selected in MediaAdapter. Items must be
 * ExtendedTransferItem, whose sourceId field holds the duration in milliseconds here.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.api.ExtendedTransferItem;
import com.qq.wifi_transfer.api.TransferItem;
import com.qq.wifi_transfer.api.VideoThumbnailLoader;
import com.qq.wifi_transfer.helper.MediaMetadataReflector;

import java.util.ArrayList;

public final class VideoAdapter extends MediaAdapter
{
    public VideoAdapter(Context context, ArrayList<TransferItem> videos, int itemWidth, int itemHeight)
    {
        super(context, videos, itemWidth, itemHeight);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast fails with ClassCastException if the list holds plain TransferItem entries.
        ExtendedTransferItem item = (ExtendedTransferItem) super.getItem(position);
        VideoHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.picker_video_item, null);
            holder = new VideoHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.picker_video_photo);
            holder.select = (ImageView) convertView.findViewById(R.id.picker_video_selecter);
            holder.time = (TextView) convertView.findViewById(R.id.picker_video_videoTime);
            holder.mask = (ImageView) convertView.findViewById(R.id.picker_video_photo_mask);


            convertView.setTag(holder);
            // Shrinks the thumbnail by 5 dp rounded to pixels while the mask keeps the full cell
            // size; at density 2.0 that is 10 px. Unlike PhotoAdapter, the cell itself gets no
            // fixed layout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)holder.photo.getLayoutParams();
            //设定图片ImageView的大小从而设定其margin
            params.height = this.itemHeight - (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);
            params.width = this.itemWidth - (int)(5 * context.getResources().getDisplayMetrics().density + 0.5f);
            holder.photo.setLayoutParams(params);

            params = (FrameLayout.LayoutParams)holder.mask.getLayoutParams();
            params.height = this.itemHeight;
            params.width = this.itemWidth;
            holder.mask.setLayoutParams(params);
        }
        else
        {
            holder = (VideoHolder)convertView.getTag();
        }

        // The id is narrowed to int for the loader, and name serves as the file path.
        VideoThumbnailLoader.getInstance().load((int)item.id, item.name, holder.photo);

        long duration = item.sourceId;

        //时长未知时从文件中读取并记下
        if (duration <= 0)
        {
            // Stored back into sourceId so the file is read only once per item; a result at or
            // below zero is read again on the next bind.
            duration = MediaMetadataReflector.extractDurationMillis(item.name);
            item.sourceId = duration;
        }
        // For example 125000 ms gives 2 minutes and 5 seconds, shown as "02:05"; each part is only
        // padded to two digits, so 100 minutes or more shows three.
        int minutes =  (int)(duration / 1000 / 60);
        int seconds = (int)(duration / 1000 % 60);

        String durationStr = new StringBuilder().append(String.valueOf(minutes).length() < 2 ? "0" + minutes : String.valueOf(minutes)).append(":")
                .append(String.valueOf(seconds).length() < 2 ? "0" + seconds : String.valueOf(seconds)).toString();

        holder.time.setText(durationStr);

        if (selectedPositions.contains(position))
        {
            holder.select.setImageResource(R.drawable.content_cell_checkbox_highlight);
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
