/*
 * Backs a list of received-file records. setItems copies records in. getView inflates each row
 * once with a ReceiveReportViewHolder in its tag, then loads an icon through ImageLoader and shows
 * a name, finish time and size for the record at that position.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.content.Context;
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
import com.qq.wifi_transfer.wt.entity.FileRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ReceiveReportAdapter extends BaseAdapter {

    private List<FileRecord> items;

    private Context context;

    /**
     * ico_image shows while loading, for an empty URI and on failure; images are cached in memory
     * and on disc.
     */
    private DisplayImageOptions displayOptions;

    private FileIcons fileHelper;

    public ReceiveReportAdapter(Context context) {
        super();
        items = new ArrayList<FileRecord>();
        this.context = context;
        fileHelper = FileIcons.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ico_image)
                .showImageForEmptyUri(R.drawable.ico_image)
                .showImageOnFail(R.drawable.ico_image)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    public void setItems(List<FileRecord> list) {
        // A null or empty list is ignored, so this never clears the current items. It does not
        // call notifyDataSetChanged, so the view updates only when that is called.
        if (list != null && list.size() > 0) {
            items.clear();
            items.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.receive_report_list_item, null);
            ReceiveReportViewHolder holder = new ReceiveReportViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
            holder.fileName = (TextView) convertView.findViewById(R.id.item_fileNameTxt);
            holder.sendTime = (TextView) convertView.findViewById(R.id.item_sendTimeTxt);
            holder.fileSize = (TextView) convertView.findViewById(R.id.item_fileSize);
            convertView.setTag(holder);
        }

        ReceiveReportViewHolder holder = (ReceiveReportViewHolder)convertView.getTag();
        FileRecord item = (FileRecord) getItem(position);
        String ext = FileUtils.getFileExtension(item.filePath);
        if (fileHelper.isImageExtension(ext)) {
            ImageLoader.getInstance().displayImage("file://" + item.fileName, holder.icon,
                displayOptions);
        } else {
            ImageLoader.getInstance().displayImage("assets://" + FileUtils.getIconPathForName(item.filePath),
                    holder.icon, displayOptions);
        }
        holder.fileName.setText(item.filePath);

        Date dt = new Date(item.finishTime);
        // A new formatter is made for each row with the default time zone; e.g. a finishTime of
        // 60000 shows as 1970-01-01 00:01 in UTC.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dt);

        holder.sendTime.setText(timeStr);
        holder.fileSize.setText(FileUtils.formatSize(item.fileSize));
        return convertView;
    }
}
