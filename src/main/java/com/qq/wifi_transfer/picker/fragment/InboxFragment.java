/*
 * Lists the received files from DbManager's transfer records and lets each one be toggled for
 * sending. The list is loaded each time the view is created and kept in files, while InboxAdapter
 * holds the selected flags by position. getSelectedItems walks both together, so files and the
 * adapter's rows must stay in the same order.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.picker.adapter.InboxAdapter;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox tab: the received files, newest first.
 */
public final class InboxFragment extends PickerFragment implements AdapterView.OnItemClickListener {
    private List<TransferFileInfo> files = new ArrayList<TransferFileInfo>();
    private InboxAdapter adapter;

    public InboxFragment() {
        super(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.picker_fragment_list,
                container, false);
        // The list is replaced each time the view is built, so a recreated view shows records
        // added since.
        files = DbManager.getInstance().getTransferFileInfoList();
        adapter = new InboxAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        notifyContentChanged();
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Flips the flag at the tapped position and redraws. The activity then receives the
        // selected paths.
        adapter.setSelected(position, !adapter.isSelected(position));
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    @Override
    public boolean selectAll() {
        return selectEvery(true);
    }

    @Override
    public boolean deselectAll() {
        return selectEvery(false);
    }

    /**
     * Shared by selectAll and deselectAll. It sets every index of files, then redraws and reports
     * once, and returns true even for an empty list.
     */
    private boolean selectEvery(boolean selected) {
        for (int i = 0; i < files.size(); i++) {
            adapter.setSelected(i, selected);
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean hasSelectableItems() {
        return !files.isEmpty();
    }

    @Override
    public ArrayList<String> getSelectedItems() {
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < files.size(); i++) {
            if (adapter.isSelected(i)) {
                // Paths come from each record's filePath, in list order.
                paths.add(files.get(i).filePath);
            }
        }
        return paths;
    }
}
