/*
 * Shows a photo grid for the image buckets chosen in the album list, and remembers the first
 * bucket for the next picker launch. MediaFragment calls queryItems and createAdapter while it
 * builds the grid. The bucket ids and the name come from the tab's argument Bundle, which
 * ImageFragment fills before it switches the tab to type 1. Going back sets the tab's type to 0
 * and asks the activity, as OnDataChangedListener, to rebuild its pages.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.qq.wifi_transfer.api.TransferItem;
import com.qq.wifi_transfer.picker.OnDataChangedListener;
import com.qq.wifi_transfer.picker.adapter.MediaAdapter;
import com.qq.wifi_transfer.picker.adapter.PhotoAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Photo tab in type 1 (tab id 100): the photos of the buckets in the tab's "BUCKET_ID" argument.
 * Up and Back return to the album list.
 */
public final class AlbumFragment extends MediaFragment {

    public AlbumFragment() {
        super(0);
    }

    @Override
    protected ArrayList<TransferItem> queryItems() {
        ArrayList<TransferItem> photos = new ArrayList<TransferItem>();
        Bundle args = getTab().getArguments();
        // A fragment restored while its tab is back in type 0 has no album to show.
        if (args == null) {
            return photos;
        }
        ArrayList<String> bucketIds = args.getStringArrayList("BUCKET_ID");
        // Remembered so the next picker launch reopens this album.
        getActivity().getSharedPreferences("last_gallerys", Context.MODE_PRIVATE).edit()
                .putLong("PREF_KEY_LAST_GALLERY_ID", Long.parseLong(bucketIds.get(0)))
                .putString("PREF_KEY_LAST_GALLERY_NAME", args.getString("BUCKET_NAME"))
                .commit();

        String[] projection = new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
        // The IN clause gets one placeholder per bucket id, so two ids give "BUCKET_ID IN (?,?)".
        // The ids are bound as selection arguments rather than pasted into the SQL.
        String selection = MediaStore.Images.Media.BUCKET_ID + " IN ("
                + TextUtils.join(",", Collections.nCopies(bucketIds.size(), "?")) + ")";
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                bucketIds.toArray(new String[bucketIds.size()]),
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indices follow the projection: 0 is the row id, 1 the file path and 2 the
                // size in bytes. The last two constructor arguments are fixed at 0 and 1.
                photos.add(new TransferItem(cursor.getLong(0), cursor.getString(1),
                        cursor.getLong(2), 0, 1));
            }
            cursor.close();
        }
        return photos;
    }

    @Override
    protected MediaAdapter createAdapter(ArrayList<TransferItem> items, int cellSize) {
        return new PhotoAdapter(getActivity(), items, cellSize, cellSize);
    }

    @Override
    public String getSubtitle() {
        return getTab().getArguments().getString("BUCKET_NAME");
    }

    @Override
    public boolean isEmpty() {
        // Always false, like AllFragment away from its root, because this page always has the
        // album list above it for refresh to return to.
        return false;
    }

    @Override
    public void refresh() {
        // Same order ImageFragment uses: the type is changed first, then onDataChanged makes the
        // activity rebuild the tab's page, here as the album list.
        getTab().setType(0);
        ((OnDataChangedListener) getActivity()).onDataChanged();
    }

    @Override
    public boolean handleKey(int keycode, KeyEvent event) {
        // Only Back is consumed, and any other key returns false so the activity can handle it.
        if (keycode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        refresh();
        return true;
    }
}
