/*
 * Backs the inbox list of received files and keeps one selection flag per file. setFiles copies in
 * a list and resets selections to one false per file, so positions in files and selections line
 * up; setSelected and isSelected write and read those flags. getView shows the checkbox only while
 * the hosting InboxMain is in edit mode. It loads a thumbnail through ImageLoader for image files
 * and an asset icon for other files, and it formats the finish time and size.
 */
package com.qq.wifi_transfer.wt.adapter;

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
import com.qq.wifi_transfer.wt.InboxMain;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class InboxFileAdapter extends BaseAdapter {

    private List<TransferFileInfo> files;

    private Context context;

    /**
     * Shows ico_image as the stub, for an empty URI and on failure, caches in memory and on disc,
     * and decodes bitmaps as RGB_565.
     */
    private DisplayImageOptions displayOptions;

    private FileIcons fileHelper;

    /**
     * One flag per entry in files, at the same index.
     */
    private List<Boolean> selections;

    public InboxFileAdapter(Context context, List<TransferFileInfo> files) {
        super();
        selections = new ArrayList<Boolean>();
        // The adapter keeps its own list, so later adds or removes on the caller's list do not
        // change the rows.
        this.files = new ArrayList<TransferFileInfo>();
        this.context = context;
        fileHelper = FileIcons.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ico_image)
                .showImageForEmptyUri(R.drawable.ico_image)
                .showImageOnFail(R.drawable.ico_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        setFiles(files);
    }

    public void setFiles(List<TransferFileInfo> list) {
        // A null list keeps the current files but still clears every selection back to false.
        if (list != null) {
            files.clear();
            files.addAll(list);
        }

        selections.clear();
        if (files.size() >0) {
            for (int i = 0; i < files.size(); i++) {
                selections.add(false);
            }
        }
    }

    /**
     * pos must be below the file count or List.set throws; the list is not redrawn here.
     */
    public void setSelected(int pos, boolean isSelected) {
        selections.set(pos, isSelected);
    }

    public boolean isSelected(int pos) {
        return selections.get(pos);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.picker_inbox_item, null);
            InboxViewHolder holder = new InboxViewHolder();
            holder.checkbox = (ImageView) convertView.findViewById(R.id.picker_inbox_item_select);
            holder.icon = (ImageView) convertView.findViewById(R.id.picker_inbox_item_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.picker_inbox_item_fileNameTxt);
            holder.sendTime = (TextView) convertView.findViewById(R.id.picker_inbox_item_sendTimeTxt);
            holder.fileSize = (TextView) convertView.findViewById(R.id.picker_inbox_item_fileSize);
            convertView.setTag(holder);
        }

        InboxViewHolder holder = (InboxViewHolder) convertView.getTag();
        TransferFileInfo f = (TransferFileInfo) getItem(position);
        holder.checkbox.setTag(f.filePath);
        // The context given to the constructor must be an InboxMain, or this cast throws
        // ClassCastException.
        InboxMain inboxMain = (InboxMain) context;

        if (inboxMain.isEditMode()) {
            holder.checkbox.setVisibility(View.VISIBLE);
            if (selections.get(position)) {
                holder.checkbox.setImageResource(R.drawable.content_cell_checkbox_highlight);
            } else {
                holder.checkbox.setImageResource(R.drawable.content_cell_checkbox_normal);
            }
        } else {
            holder.checkbox.setVisibility(View.GONE);
        }

        String ext = FileUtils.getFileExtension(f.fileName);
        if (fileHelper.isImageExtension(ext)) {
            ImageLoader.getInstance().displayImage("file://" + f.filePath, holder.icon,
                displayOptions);
        } else {
            ImageLoader.getInstance().displayImage("assets://" + FileUtils.getIconPathForName(f.fileName),
                    holder.icon, displayOptions);
        }

        holder.fileName.setText(f.fileName);
        final Date dt = new Date(f.finishTime);
        // A new formatter is made for each row and uses the default locale and time zone; e.g. a
        // finishTime of 0 shows as 1970-01-01 00:00 when the zone is UTC.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);

        holder.sendTime.setText(timeStr);
        holder.fileSize.setText(FileUtils.formatSize(f.fileSize));
        return convertView;
    }
}
