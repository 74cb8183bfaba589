/*
 * Backs the file picker's directory listing. setDirectory appends one folder's entries and, unless
 * the path is null or "/V_ROOT", puts a ".." entry first; getView then binds each entry to a
 * recycled row. Selection lives in each FileInfo's selected flag, so setAllSelected, countSelected
 * and getSelectedPaths work on the same list the rows are drawn from. Counting and path collection
 * take only entries whose isFile() is true, so folders and ".." never count. Image files show a
 * thumbnail of themselves; other entries show an icon from the app assets.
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
import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<FileInfo> files = new ArrayList<FileInfo>();
    private String currentPath = "";

    /**
     * Shared by all rows: shows the placeholder drawable while loading, for an empty URI or on
     * failure, caches in memory and on disk, and decodes as RGB_565, two bytes per pixel.
     */
    private DisplayImageOptions options;

    public FileListAdapter(Context context)
    {
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        options =
                new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ico_image)
                        .showImageForEmptyUri(R.drawable.ico_image)
                        .showImageOnFail(R.drawable.ico_image)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getFile(position);
    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1, so getItem also yields
     * null there.
     */
    public FileInfo getFile(int index)
    {
        if (index >= 0 && index < files.size())
        {
            return files.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    public void clear()
    {
        files.clear();
    }

    /**
     * Appends to the current list without clearing it, so call clear() first to show only the new
     * folder. The ".." entry is inserted at index 0 after the append, so it stays at the top.
     */
    public void setDirectory(String path, List<FileInfo> infos)
    {
        currentPath = path;

        files.addAll(infos);

        if (path != null && !path.equals("/V_ROOT"))
        {
            FileInfo upLevelFile = new FileInfo();
            upLevelFile.setName("..");
            upLevelFile.selected = false;
            upLevelFile.type = "dir";
            upLevelFile.type = "dir";
            files.add(0, upLevelFile);
        }
    }

    /**
     * Also flags folders and the ".." entry, but only file entries are counted or returned
     * afterwards.
     */
    public void setAllSelected(Boolean isSelected)
    {
        for (int i = 0; i < files.size(); i++)
        {
            files.get(i).selected = isSelected;
        }
    }

    public int countSelected()
    {
        int count = 0;
        for (int i = 0; i < files.size(); i++)
        {
            if (files.get(i).isFile() && files.get(i).selected)
            {
                count++;
            }
        }

        return count;
    }

    public ArrayList<String> getSelectedPaths() {

        ArrayList<String> selectedPaths = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            FileInfo info = files.get(i);
            if (info.isFile() && files.get(i).selected) {
                selectedPaths.add(info.path);
            }
        }

        return selectedPaths;
    }
    
    /**
     * Stops at the first entry whose isFile() is true; an empty list, or one holding only folders,
     * gives false.
     */
    public boolean hasFiles() {
        boolean flag = false;

        for (int i = 0; i < files.size(); i++) {
            FileInfo info = files.get(i);
            if (info.isFile()) {
                flag = true;
                break;
            }
        }
        
        return flag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        FileItemHolder holder;

        // New rows are inflated and their child views cached in a FileItemHolder tag; recycled
        // rows reuse that holder, so every view below is reset on each bind.
        if (convertView == null)
        {
            holder = new FileItemHolder();
            convertView = inflater.inflate(R.layout.picker_file_item, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.picker_file_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.picker_file_item_name);
            holder.select = (ImageView) convertView.findViewById(R.id.picker_file_item_select);
            holder.time = (TextView) convertView.findViewById(R.id.picker_file_item_fileTime);
            holder.size = (TextView) convertView.findViewById(R.id.picker_file_item_fileSize);
            convertView.setTag(holder);
        }
        else
        {
            holder = (FileItemHolder)convertView.getTag();
        }

        String displayName;

        FileInfo info = getFile(position);

        // At "/V_ROOT" each entry shows its path string instead of its name, except the ".."
        // entry, which keeps its name.
        if (currentPath.equals("/V_ROOT"))
        {
            displayName = info.getName().equals("..") ? ".." : new File(info.path).getPath();
        }
        else
        {
            displayName = info.getName();
        }

        // Both branches set text and visibility because a recycled row may last have shown the
        // other kind of entry.
        if (info.isDir())
        {
            holder.time.setText("");
            holder.size.setText("");

            holder.size.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        }
        else
        {
            holder.time.setText(info.createTime);
            holder.size.setText(FileUtils.formatSize(info.fileSize));

            holder.size.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
        }

        holder.name.setText(displayName);

        if (info.isDir())
        {
            // INVISIBLE keeps the checkbox's layout space, unlike the GONE used for the time and
            // size labels above.
            holder.select.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (info.selected)
            {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.content_cell_checkbox_highlight));
            }
            else
            {
                holder.select.setImageDrawable(context.getResources().getDrawable(R.drawable.content_cell_checkbox_normal));
            }
            holder.select.setVisibility(View.VISIBLE);
        }

        String extension = FileUtils.getFileExtension(info.getName());

        String imageUri;
        if (info.isFile() && FileIcons.getInstance().isImageExtension(extension))
        {
            imageUri = "file://" + info.path;
            ImageLoader.getInstance().displayImage(imageUri, holder.icon, options);
        }
        else
        {
            imageUri = "assets://" + FileUtils.getIconPath(info);
            ImageLoader.getInstance().displayImage(imageUri, holder.icon, options);
        }

        return convertView;
    }
}
