/*
 * Backs a folder-picker list. loadDirectory turns a directory's File entries into FileInfo items
 * and counts the plain files, then applyFilter builds the sorted visible list, which holds
 * directories only unless showFiles was called. getCount and getView add one footer row under the
 * directories. It reports how many directories are shown or how many files are hidden, with a link
 * whose clicks reach footerClickListener through FooterClickListener. The path, the filter flag
 * and the file count persist between calls, and together they decide whether the footer appears.
 */
package com.qq.wifi_transfer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.util.FileNameComparator;
import com.qq.wifi_transfer.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Every loaded entry. loadDirectory appends without clearing, so clear() has to run before
     * another folder is loaded, or the entries of both folders pile up.
     */
    private List<FileInfo> allFiles = new ArrayList<FileInfo>();
    /**
     * Rows actually shown, rebuilt and sorted by applyFilter; getItem and the item branch of
     * getView index into this list.
     */
    private List<FileInfo> visibleFiles = new ArrayList<FileInfo>();
    private LayoutInflater inflater;
    private String currentPath = "";
    private String clickTips;
    /**
     * True shows only directories. loadDirectory resets it to true whenever it gets a new path, so
     * each new folder opens with its files hidden.
     */
    private boolean dirsOnly = true;
    private boolean showFooterActions = true;
    /**
     * Plain files in the last loaded folder, counted from File.isFile() even while they are
     * filtered out; it picks which footer text is shown.
     */
    private int fileCount = 0;
    View.OnClickListener footerClickListener;

    public FileListAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setFooterClickListener(
            View.OnClickListener listener) {
        footerClickListener = listener;
    }

    /**
     * Only sets the flag. applyFilter must run and the list must be refreshed before the files
     * appear.
     */
    public final void showFiles() {
        this.dirsOnly = false;
    }

    public final int getVisibleCount() {
        return visibleFiles.size();
    }

    /**
     * A folder with only files still has the footer row, so its files can be shown. Example: 3
     * directories plus the footer gives 4 rows, and position 3 is the footer.
     */
    @Override
    public final int getCount() {
        return shouldShowFooter() ? (visibleFiles.size() + 1) : visibleFiles.size();
    }

    @Override
    public final Object getItem(int position) {
        // Valid only for positions below getVisibleCount(); the footer position has no item.
        return visibleFiles.get(position);
    }

    @Override
    public final int getItemViewType(int position) {
        // Type 1 marks the footer and type 0 a folder row, which is why getViewTypeCount returns
        // 2.
        return (shouldShowFooter() && position + 1 == getCount()) ? 1 : 0;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public final void clear() {
        allFiles.clear();
        visibleFiles.clear();
    }

    public final void loadDirectory(String path, File[] files) {
        if (!path.equals(currentPath)) {
            dirsOnly = true;
        }
        currentPath = path;
        // Reset before counting so a reload of the same folder does not add to the old count. With
        // a null array the count stays 0 and both lists are left as they were.
        fileCount = 0;
        if (files != null) {

            for (int i = 0; i < files.length; i++) {
                allFiles.add(new FileInfo(files[i]));
                if (files[i].isFile()) {
                    fileCount++;
                }
            }
            applyFilter();
        }
    }

    public final void applyFilter() {
        visibleFiles.clear();
        if (dirsOnly) {
            for (FileInfo f : allFiles) {
                if (f.isDir()) {
                    visibleFiles.add(f);
                }
            }
        } else {
            visibleFiles.addAll(allFiles);
        }
        // Sorted after every rebuild, in the order FileNameComparator gives.
        Collections.sort(visibleFiles, new FileNameComparator());
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Same test as getItemViewType: only the last position can be the footer, so every other
        // position maps straight into visibleFiles.
        boolean footer = shouldShowFooter() && position + 1 == getCount();
        if (footer) {
            // The footer is inflated anew on each call instead of reusing convertView.
            convertView = inflater.inflate(R.layout.activity_local_pick_footer, null);
            View showFile = convertView.findViewById(R.id.show_file);
            View showDir = convertView.findViewById(R.id.show_dir);
            TextView clickView = (TextView) convertView.findViewById(R.id.click_ok_tips);
            // With no plain files, the hidden-files line gives way to the directory count; for
            // example, 3 visible directories fill dir_count_text with 3.
            if (fileCount == 0) {
                showFile.setVisibility(View.GONE);

                if (showFooterActions) {
                    showDir.setVisibility(View.VISIBLE);
                } else {
                    showDir.setVisibility(View.GONE);
                }
                TextView dirCount = ((TextView) convertView.findViewById(R.id.dir_sum));
                dirCount.setText(context.getString(R.string.dir_count_text, visibleFiles.size()));

            } else {
                if (showFooterActions) {
                    showFile.setVisibility(View.VISIBLE);
                } else {
                    showFile.setVisibility(View.GONE);
                }
                showDir.setVisibility(View.GONE);

                // Example: a folder with 2 directories and 5 files fills hide_file_count with 5
                // beside the link.
                TextView fileCount = ((TextView) convertView.findViewById(R.id.file_sum));
                fileCount.setText(context.getString(R.string.hide_file_count, this.fileCount));

                TextView showFiles = ((TextView) convertView.findViewById(R.id.show_files));
                // The span runs from 0 to the text's length, so the whole link text is underlined.
                SpannableString contentText = new SpannableString(showFiles.getText());
                contentText.setSpan(new UnderlineSpan(), 0, showFiles.getText().length(), 0);
                showFiles.setText(contentText);
                showFiles.setOnClickListener(new FooterClickListener(this));
            }

            // A null or empty clickTips falls back to the pick_local_dir_empty string.
            if (clickTips != null && !clickTips.equals("")) {
                clickView.setText(clickTips);
            } else {
                clickView.setText(context.getString(R.string.pick_local_dir_empty));
            }
            convertView.setClickable(true);
        } else {
            FolderViewHolder holder;
            // Because view types keep footers apart, a convertView here is an item row carrying
            // its FolderViewHolder tag, which saves the findViewById lookups.
            if (convertView == null) {
                holder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.select_folder_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.select_folder_item_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.select_folder_item_name);
                convertView.setTag(holder);
            } else {
                holder = (FolderViewHolder) convertView.getTag();
            }
            FileInfo info = (FileInfo) getItem(position);
            FileUtils.setAssetBackground(context, holder.icon, FileUtils.getIconPath(info));

            // Inside /V_ROOT each entry is titled by its full path; everywhere else it is titled
            // by its file name.
            String title = currentPath.equals("/V_ROOT") ? new File(info.path).getPath() : info.getName();
            holder.nameText.setText(title);
        }
        return convertView;
    }

    private boolean shouldShowFooter() {
        // The footer is left out at /V_ROOT and once files are shown. An empty folder gets no
        // footer either and so has 0 rows.
        return !currentPath.equals("/V_ROOT")
                && dirsOnly
                && (visibleFiles.size() != 0 || fileCount != 0);
    }

}
