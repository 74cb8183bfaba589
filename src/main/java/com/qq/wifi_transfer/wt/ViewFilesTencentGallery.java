/*
 * Feeds a list of local image paths to the TencentGallery base as pages. createPageView inflates a
 * page and stores an ImageHolder in its tag, and preparePage loads the path at a position into
 * that holder's image through Universal Image Loader. The list is kept by reference, so a caller
 * that edits the list it passed to setFiles and then calls refreshPages sees the change in
 * getCount and the pages.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.ImageHolder;
import com.qq.wifi_transfer.widget.MultiTouchImageView;
import com.qq.wifi_transfer.widget.TencentGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览控件
 */
public class ViewFilesTencentGallery extends TencentGallery {

	private List<String> files = null;
	private DisplayImageOptions options;

	public ViewFilesTencentGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置浏览的图片的列表
	 */
	public final void setFiles(List<String> files) {
		// A null list becomes an empty one, so getCount and preparePage have a list to work on.
		if (files != null) {
			this.files = files;
		} else {
			this.files = new ArrayList<String>();
		}
		refreshPages();
	}

	@Override
	protected final void onInitViews() {
		// Every failure mode shows the same placeholder. RGB_565 uses 2 bytes per pixel, half of
		// ARGB_8888, and images are cached in both memory and disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.photostream_default_photo_640)
				.showImageForEmptyUri(R.drawable.photostream_default_photo_640)
				.showImageOnFail(R.drawable.photostream_default_photo_640)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	protected final void preparePage(View view, int position) {
		// Positions outside the list are skipped, leaving whatever image the page already had.
		if (position >= 0 && position < files.size()) {
			String filePath = files.get(position);
			ImageHolder holder = (ImageHolder) view.getTag();
			ImageLoader.getInstance().displayImage("file://" + filePath,
					holder.image, options);
		}
	}

	@Override
	protected final long getItemId(int position) {
		return position;
	}

	@Override
	protected final View createPageView() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.wt_view_files_item, null);

		ImageHolder holder = new ImageHolder();
		holder.image = (MultiTouchImageView) v.findViewById(R.id.file_image);
		v.setTag(holder);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(lp);
		return v;
	}

	@Override
	public final int getCount() {
		return files.size();
	}
}
