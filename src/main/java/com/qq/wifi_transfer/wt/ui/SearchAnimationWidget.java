/*
 * Inflates a search layout into this frame and keeps references to its three ray image views;
 * nothing in this class animates them or reads them afterwards.
 */
package com.qq.wifi_transfer.wt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.wifi_transfer.R;

public class SearchAnimationWidget extends FrameLayout {

    /**
     * Filled in order by initViews from the inflated layout; findViewById gives null for any id
     * the layout lacks.
     */
    private ImageView[] radarRays;

    public SearchAnimationWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchAnimationWidget(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        radarRays = new ImageView[3];
        // Inflating with this as the root attaches the layout's views as children before the
        // lookups below run.
        LayoutInflater.from(getContext()).inflate(R.layout.wt_search_device_anima, this);
        radarRays[0] = (ImageView) this.findViewById(R.id.radar_ray_1);
        radarRays[1] = (ImageView) this.findViewById(R.id.radar_ray_2);
        radarRays[2] = (ImageView) this.findViewById(R.id.radar_ray_3);
    }
}
