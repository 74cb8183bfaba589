/*
 * Mutable holder tying a key and an image url to an ImageView and a placeholder drawable; equality
 * goes by url alone, so targets with different keys or views but the same url count as one in sets
 * and maps.
 */
package com.qq.wifi_transfer.api;

import android.widget.ImageView;

import com.qq.wifi_transfer.R;

public final class ImageDisplayTarget {

    public long key;
    public String url;
    public boolean started;
    public ImageView target;
    public int placeholderRes;

    public ImageDisplayTarget(long key, String url, ImageView target) {
        this.key = key;
        this.url = url;
        this.started = false;
        this.target = target;
        // Every target starts with the logo drawable as its placeholder until a caller changes it.
        this.placeholderRes = R.drawable.logo;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof ImageDisplayTarget) ? ((ImageDisplayTarget) o).url.equals(this.url)
                : false;
    }

    @Override
    public final int hashCode() {
        // Equal targets share a url, so the hash comes from the url too.
        return url.hashCode();
    }
}
