/*
 * Shows received transfer files as checkable rows. A parallel list of Boolean flags holds one
 * entry per file at the same index and is rebuilt as all false whenever setFiles runs. setSelected
 * and isSelected read and write that list by position, and getView draws each checkbox from it.
 * Each row shows the file name, its finish time to the minute, its formatted size, and either a
 * thumbnail for image files or an asset icon.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class InboxAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Holds the list passed in, not a copy; selections must stay the same length as this list, so
     * after changing it call setFiles again.
     */
    private List<TransferFileInfo> files = new ArrayList<TransferFileInfo>();
    private List<Boolean> selections = new ArrayList<Boolean>();
    private FileIcons helper = null;

    private DisplayImageOptions options;

    public InboxAdapter(Context context, List<TransferFileInfo> files)
    {
        this.context = context;
        helper = FileIcons.getInstance();
        options =
                new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ico_image)
                        .showImageForEmptyUri(R.drawable.ico_image)
                        .showImageOnFail(R.drawable.ico_image)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
        this.setFiles(files);
    }

    public void setFiles(List<TransferFileInfo> files)
    {
        // Keeps the caller's list by reference and resets the flags to one false per entry; an
        // empty list leaves no flags.
        this.files = files;
        this.selections.clear();

        if (this.files.size() > 0)
        {
            for (int i = 0; i < this.files.size(); i++)
            {
                this.selections.add(false);
            }
        }
    }

    /**
     * Returns the live flag list, so changes made through it show on the next redraw.
     */
    public List<Boolean> getSelections()
    {
        return selections;
    }

    /**
     * Positions outside 0..size-1 throw IndexOutOfBoundsException; this call does not redraw the
     * list.
     */
    public void setSelected(int position, boolean selected)
    {
        this.selections.set(position, selected);
    }

    public boolean isSelected(int position) {
        return this.selections.get(position);
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public Object getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        InboxHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.picker_inbox_item, null);
            holder = new InboxHolder();

            holder.select = (ImageView) convertView.findViewById(R.id.picker_inbox_item_select);
            holder.icon = (ImageView) convertView.findViewById(R.id.picker_inbox_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.picker_inbox_item_fileNameTxt);
            holder.time = (TextView) convertView.findViewById(R.id.picker_inbox_item_sendTimeTxt);
            holder.size = (TextView) convertView.findViewById(R.id.picker_inbox_item_fileSize);
            convertView.setTag(holder);
        }
        else
        {
            holder = (InboxHolder)convertView.getTag();
        }

        TransferFileInfo model = (TransferFileInfo)getItem(position);

        // The checkbox carries the file's path as its tag, set again on every bind because rows
        // are reused.
        holder.select.setTag(model.filePath);

        if (selections.get(position))
        {
            holder.select.setImageResource(R.drawable.content_cell_checkbox_highlight);
        }
        else
        {
            holder.select.setImageResource(R.drawable.content_cell_checkbox_normal);
        }

        String extension = FileUtils.getFileExtension(model.fileName);

        String imageUri;
        if (helper.isImageExtension(extension))
        {
            imageUri = "file://" + model.filePath;
            ImageLoader.getInstance().displayImage(imageUri, holder.icon, options);
        }
        else
        {
            imageUri = "assets://" + FileUtils.getIconPathForName(model.fileName);
            ImageLoader.getInstance().displayImage(imageUri, holder.icon, options);
        }

        holder.name.setText(model.fileName);

        // finishTime is read as epoch milliseconds and formatted in the default time zone with a
        // four-digit year and a 24-hour clock, to the minute.
        Date d = new Date(model.finishTime);
        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        holder.time.setText(df.format(d));

        holder.size.setText(FileUtils.formatSize(model.fileSize));

        return convertView;
    }
}
