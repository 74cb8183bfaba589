/*
 * Shared grid page for photos and videos. Subclasses supply the rows through queryItems and the
 * cell adapter through createAdapter, and this class handles taps, select all and reporting. The
 * selection is held twice: as adapter positions for drawing and as selectedPaths for
 * getSelectedItems. Every method updates both before it redraws and notifies the activity.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.api.TransferItem;
import com.qq.wifi_transfer.picker.adapter.MediaAdapter;

import java.util.ArrayList;

/**
 * Grid of photos or videos with multi-select. item.name is the file path, and the selection is
 * kept here as paths because MediaAdapter does not expose its positions.
 */
abstract class MediaFragment extends PickerFragment implements AdapterView.OnItemClickListener {
    /**
     * The cell size is the screen width divided by this column count.
     */
    private static final int COLUMNS = 3;

    private ArrayList<TransferItem> items = new ArrayList<TransferItem>();
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private MediaAdapter adapter;

    MediaFragment(int tabIndex) {
        super(tabIndex);
    }

    protected abstract ArrayList<TransferItem> queryItems();

    protected abstract MediaAdapter createAdapter(ArrayList<TransferItem> items, int cellSize);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.picker_fragment_grid,
                container, false);
        gridView.setNumColumns(COLUMNS);
        // Items are queried again and the selection cleared each time the view is built, so a
        // recreated grid starts with nothing selected.
        items = queryItems();
        selectedPaths.clear();
        // Cells are square: on a screen 1080 pixels wide, each cell is 360 by 360.
        adapter = createAdapter(items, getResources().getDisplayMetrics().widthPixels / COLUMNS);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        notifyContentChanged();
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = items.get(position).name;
        // remove returns true only if the path was selected, so one call both tests and clears it.
        // Otherwise the tap adds the path.
        if (selectedPaths.remove(path)) {
            adapter.deselect(position);
        } else {
            selectedPaths.add(path);
            adapter.select(position);
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    @Override
    public boolean selectAll() {
        // Both the adapter and the path list are cleared first, so select all never adds
        // duplicates to selectedPaths.
        adapter.clearSelection();
        selectedPaths.clear();
        for (int i = 0; i < items.size(); i++) {
            adapter.select(i);
            selectedPaths.add(items.get(i).name);
        }
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean deselectAll() {
        adapter.clearSelection();
        selectedPaths.clear();
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean hasSelectableItems() {
        return !items.isEmpty();
    }

    @Override
    public ArrayList<String> getSelectedItems() {
        // Returns a copy, so callers can keep or change it without touching this page's selection.
        return new ArrayList<String>(selectedPaths);
    }
}
