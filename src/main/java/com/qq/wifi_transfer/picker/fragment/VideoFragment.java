/*
 * Supplies the video tab's grid rows from MediaStore's external video table, newest first, along
 * with a VideoAdapter for the cells, while MediaFragment does the layout and selection. Each row
 * becomes an ExtendedTransferItem whose name is the file path, which MediaFragment uses as the
 * selection key.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.database.Cursor;
import android.provider.MediaStore;

import com.qq.wifi_transfer.api.ExtendedTransferItem;
import com.qq.wifi_transfer.api.TransferItem;
import com.qq.wifi_transfer.picker.adapter.MediaAdapter;
import com.qq.wifi_transfer.picker.adapter.VideoAdapter;

import java.util.ArrayList;

/**
 * Video tab: every video in MediaStore, newest first.
 */
public final class VideoFragment extends MediaFragment {

    public VideoFragment() {
        super(1);
    }

    @Override
    protected ArrayList<TransferItem> queryItems() {
        ArrayList<TransferItem> videos = new ArrayList<TransferItem>();
        String[] projection = new String[] { MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION };
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns follow the projection: 0 is the row id, 1 the path, 2 the size and 3 the
                // duration. The path is passed to the item twice.
                String path = cursor.getString(1);
                // VideoAdapter reads sourceId as the duration in milliseconds.
                videos.add(new ExtendedTransferItem(cursor.getLong(0), path,
                        cursor.getLong(2), 0, path, cursor.getLong(3)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    protected MediaAdapter createAdapter(ArrayList<TransferItem> items, int cellSize) {
        // Cells are square, the same as in the photo grid.
        return new VideoAdapter(getActivity(), items, cellSize, cellSize);
    }
}
