/*
 * Lists photo albums for the picker, one row per AlbumInfo supplied through setAlbums. Each row
 * loads the album cover from the media store by the album's id and shows the bucket name with the
 * count in brackets. It then caps the name's width so the count label still fits in a row as wide
 * as the screen.
 */
package com.qq.wifi_transfer.picker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;

import java.util.ArrayList;
import java.util.List;

public final class GalleryAdapter extends BaseAdapter
{
    private Context context;
    private List<AlbumInfo> albums;
    private LayoutInflater inflater;

    private String placeholder = "";

    /**
     * Placeholder drawable for loading, empty URI and failure; images are cached in memory and on
     * disk and decoded as RGB_565.
     */
    private DisplayImageOptions options;

    public GalleryAdapter(Context context)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        albums = new ArrayList<AlbumInfo>();
        options =
                new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.ico_image_def)
                        .showImageForEmptyUri(R.drawable.ico_image_def)
                        .showImageOnFail(R.drawable.ico_image_def)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
    }

    /**
     * Replaces all entries with the references in infoList; changing infoList afterwards does not
     * change what the adapter shows.
     */
    public void setAlbums(List<AlbumInfo> infoList)
    {
        albums.clear();
        albums.addAll(infoList);
    }

    public void clear()
    {
        albums.clear();
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Throws IndexOutOfBoundsException for a position outside the list, unlike
        // FileListAdapter.getFile, which returns null.
        return albums.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GalleryHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.picker_gallery_item, null);
            holder = new GalleryHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.gallery_cover);
            holder.name = (TextView) convertView.findViewById(R.id.gallery_name);
            holder.count = (TextView) convertView.findViewById(R.id.photo_count);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GalleryHolder) convertView.getTag();
        }

        AlbumInfo info = albums.get(position);

        // The cover URI is the external images content URI with the album id appended as the last
        // path segment; an id left at its default gives a URI ending in /0.
        String imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(info.id)).toString();

        ImageLoader.getInstance().displayImage(imageUri, holder.cover, options);
        holder.name.setText(info.getBucketName());

        StringBuilder sb = new StringBuilder();
        // A count of 12 gives the label "(12)"; a null count gives "(null)".
        sb.append("(").append(info.getCount()).append(")");
        holder.count.setText(sb.toString());

        // Measures the label at its own text size to learn how many pixels it takes.
        Paint mPaint = new Paint();
        mPaint.setTextSize(holder.count.getTextSize());
        int photoCountWidth = (int) mPaint.measureText(holder.count.getText().toString());

        // Name width limit = screen width minus cover size, the name's left margin, the count's
        // left and right margins and the measured count width, e.g. 1080 - 200 - 20 - 10 - 10 - 60
        // = 780 px.
        int containerWidth = ((WindowManager)WTApplication.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        containerWidth = containerWidth - WTApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_cover_size)
                            - WTApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_name_margin_left)
                            - WTApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_photo_count_margin_left)
                            - WTApplication.getContext().getResources().getDimensionPixelSize(R.dimen.gallery_photo_count_margin_right)
                            - photoCountWidth;
        holder.name.setMaxWidth(containerWidth);

        return convertView;
    }
}
