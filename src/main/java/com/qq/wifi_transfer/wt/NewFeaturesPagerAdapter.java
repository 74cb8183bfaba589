/*
 * ViewPager adapter that shows one page per entry in the images array. The last page inflates its
 * own layout, and pages are matched to their views by identity.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.wifi_transfer.R;

final class NewFeaturesPagerAdapter extends PagerAdapter {

	// Core references
	private LayoutInflater inflater;
	private int[] images;

	public NewFeaturesPagerAdapter(Context context, int[] images) {
		this.inflater = LayoutInflater.from(context);
		this.images = images;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With 3 images, position 2 gives 2 + 1 == 3, so only that page uses the last-item layout.
		int resId = position + 1 == getCount() ? R.layout.viewpager_new_features_last_item : R.layout.viewpager_new_features_item;

		View view = inflater.inflate(resId, container, false);

		// Both layouts must contain an ImageView with id image, or the cast or the next call
		// fails.
		ImageView image = (ImageView) view.findViewById(R.id.image);

		image.setImageResource(images[position]);

		// The page is inserted at child index 0 rather than appended.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the view that instantiateItem returned, so the cast holds.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity comparison is enough.
		return view == object;
	}
}
