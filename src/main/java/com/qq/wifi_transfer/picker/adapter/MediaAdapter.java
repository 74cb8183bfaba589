/*
 * Base adapter for the photo and video grids. It stores the item list, the cell size and a list of
 * selected positions, which subclasses read in getView to draw each cell's checkbox.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.wifi_transfer.api.TransferItem;

import java.util.ArrayList;

public class MediaAdapter extends BaseAdapter
{
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<TransferItem> items = new ArrayList<TransferItem>();
    /**
     * Holds positions, not items, so each entry refers to whatever item sits at that index.
     */
    protected ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    protected int itemHeight;
    protected int itemWidth;

    public MediaAdapter(Context context, ArrayList<TransferItem> items, int itemWidth, int itemHeight)
    {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);

        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public final void clearSelection()
    {
        this.selectedPositions.clear();
    }

    public final void deselect(int position)
    {
        // Integer.valueOf makes this remove(Object), dropping the first matching position rather
        // than the element at that index; select adds without checking, so a position added twice
        // needs two calls.
        selectedPositions.remove(Integer.valueOf(position));
    }

    public final void select(int position)
    {
        selectedPositions.add(Integer.valueOf(position));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return null;
    }
}
