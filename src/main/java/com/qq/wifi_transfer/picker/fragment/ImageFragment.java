/*
 * Builds the photo tab's album list from MediaStore's external image table, grouping rows by
 * bucket into AlbumInfo entries with a count and a cover image id. The page only navigates, so the
 * selection methods return false or an empty list. Tapping an album writes the bucket id, name and
 * a media-type tag into a new Bundle on the tab, sets the tab to type 1 and tells the activity to
 * rebuild. AlbumFragment later reads its buckets from that Bundle.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.picker.OnDataChangedListener;
import com.qq.wifi_transfer.picker.OnTitleRefreshListener;
import com.qq.wifi_transfer.picker.PickerTab;
import com.qq.wifi_transfer.picker.adapter.AlbumInfo;
import com.qq.wifi_transfer.picker.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Photo tab in type 0: the albums, one per image bucket. Nothing here is selectable; tapping an
 * album switches the tab to an AlbumFragment.
 */
public final class ImageFragment extends PickerFragment implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreateView and read by onItemClick to map a tapped position back to its album.
     */
    private GalleryAdapter adapter;

    public ImageFragment() {
        super(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.picker_fragment_list,
                container, false);
        adapter = new GalleryAdapter(getActivity());
        adapter.setAlbums(queryAlbums());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        ((OnTitleRefreshListener) getActivity()).refreshTitle();
        return listView;
    }

    /**
     * Newest images first, so the first image met in a bucket is its cover.
     */
    private List<AlbumInfo> queryAlbums() {
        // LinkedHashMap keeps buckets in the order they are first met, so the albums are listed by
        // their newest image. Example: rows from buckets A, B, A give album A with count 2, then
        // album B with count 1.
        Map<String, AlbumInfo> albums = new LinkedHashMap<String, AlbumInfo>();
        String[] projection = new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Cursor cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(1);
                AlbumInfo album = albums.get(bucketId);
                if (album == null) {
                    // GalleryAdapter shows the id as the cover image.
                    album = new AlbumInfo(bucketId, cursor.getString(2)).setCount(0);
                    album.setId(cursor.getLong(0));
                    albums.put(bucketId, album);
                }
                // Every row adds one, including the row that created the album, so a new album
                // reaches 1 after its first row.
                album.setCount(album.getCount() + 1);
            }
            cursor.close();
        }
        // The list follows insertion order, and it is empty when the query gives no cursor or no
        // rows.
        return new ArrayList<AlbumInfo>(albums.values());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // BUCKET_ID is stored as a list because AlbumFragment reads it that way and can query
        // several buckets at once.
        AlbumInfo album = (AlbumInfo) adapter.getItem(position);
        ArrayList<String> bucketIds = new ArrayList<String>();
        bucketIds.add(album.getBucket());
        Bundle args = new Bundle();
        args.putStringArrayList("BUCKET_ID", bucketIds);
        args.putString("BUCKET_NAME", album.getBucketName());
        args.putString("MediaType", "media_type_photo");
        PickerTab tab = getTab();
        tab.setArguments(args);
        // The arguments are set before the type change and the notify, so the page built for type
        // 1 finds them.
        tab.setType(1);
        ((OnDataChangedListener) getActivity()).onDataChanged();
    }

    @Override
    public boolean selectAll() {
        // Nothing on this page is selectable, so the selection calls report false.
        return false;
    }

    @Override
    public boolean deselectAll() {
        return false;
    }

    @Override
    public boolean hasSelectableItems() {
        return false;
    }

    @Override
    public ArrayList<String> getSelectedItems() {
        return new ArrayList<String>();
    }
}
