/*
 * Moves a pair of spot images, one in each of two layers, along a polyline of points given as
 * fractions of screen width and usable height. start() resets to the first point, pins both images
 * there with layout margins and runs one translate animation per image for the first segment. The
 * top image's animation carries a SpotAnimationListener that advances stepIndex and calls
 * placeSpots and animateStep again, so the segments run one after another until the last point.
 * The constructor adds the images to their layers hidden, and they are shown only while a path
 * runs.
 */
package com.qq.wifi_transfer.wt.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.wifi_transfer.R;

import java.util.List;

public final class LightSpotAnimator {
    private RelativeLayout topLayer;
    private RelativeLayout bottomLayer;
    private int screenWidth;
    /**
     * Display height minus 25 dp, rounded to pixels; the y fractions of points are scaled by this
     * value, not by the full display height.
     */
    private int usableHeight;
    /**
     * Shared with SpotAnimationListener, which reads its size; it needs at least two points, since
     * each segment reads indices stepIndex and stepIndex + 1.
     */
    List<PointF> points;
    ImageView topSpot;
    ImageView bottomSpot;
    /**
     * Index of the current segment's start point; start() resets it and only the listener advances
     * it.
     */
    int stepIndex = 0;
    private Context context;

    public LightSpotAnimator(Context context, RelativeLayout topLayer,
                             RelativeLayout bottomLayer, List<PointF> points) {
        super();
        this.context = context;
        this.bottomLayer = bottomLayer;
        this.topLayer = topLayer;
        this.points = points;

        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        // At density 2.0, 25 * 2 + 0.5 = 50.5 truncates to 50, so a 1280 px tall display gives
        // 1230.
        usableHeight = displaymetrics.heightPixels
                - (int) (25 * this.context.getResources().getDisplayMetrics().density + 0.5f);

        topSpot = new ImageView(context);
        topSpot.setImageResource(R.drawable.wt_lightspot_top);
        // A fixed 45 by 45 pixels, unlike the bottom image, which wraps its drawable.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                45, 45);
        topSpot.setLayoutParams(params);

        bottomSpot = new ImageView(context);
        bottomSpot.setImageResource(R.drawable.wt_lightspot_bottom);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomSpot.setLayoutParams(params2);

        // Hidden until start(), like after a finished path.
        topSpot.setVisibility(View.INVISIBLE);
        bottomSpot.setVisibility(View.INVISIBLE);
        this.topLayer.addView(topSpot);
        this.bottomLayer.addView(bottomSpot);
    }

    public final void start() {
        this.stepIndex = 0;
        topSpot.setVisibility(View.VISIBLE);
        bottomSpot.setVisibility(View.VISIBLE);
        // The margins must be set before the animation starts, because the translation is measured
        // from the laid-out position.
        placeSpots();
        animateStep();
    }

    final void animateStep() {
        TranslateAnimation anima1 = createMove(topSpot);
        TranslateAnimation anima2 = createMove(bottomSpot);

        topSpot.startAnimation(anima1);
        bottomSpot.startAnimation(anima2);
    }

    private TranslateAnimation createMove(View view) {
        // 创建移动位置的动画效果
        PointF start = points.get(stepIndex);
        float left = start.x * screenWidth - view.getWidth()
                / 2;
        float top = start.y * usableHeight
                - view.getHeight() / 2;

        PointF end = points.get(stepIndex + 1);
        float endW = end.x * screenWidth
                - view.getWidth() / 2;
        float endH = end.y * usableHeight
                - view.getHeight() / 2;

        // The half-size offsets cancel in these differences, so the move is (end - start) times
        // the screen scale; for x going from 0.496875 to 0.3 on a 640 px screen, that is 192 - 318
        // = -126 px.
        float xd = endW - left;
        float yd = endH - top;

        TranslateAnimation animation = new TranslateAnimation(0, xd, 0, yd);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Integer division spreads about two seconds over the path: with 4 points, each segment
        // takes 500 ms and the three segments take 1500 ms in all.
        animation.setDuration(2000 / points.size());

        // Both spots move together; only the top one's end moves the path on, once per segment.
        if (view == topSpot) {
            animation.setAnimationListener(new SpotAnimationListener(this));
        }

        return animation;
    }

    /**
     * Sets both images' margins so that each is centred on the current point using half its
     * measured size. A finished translation snaps back to the layout position, so this call moves
     * the layout to where the previous segment ended.
     */
    final void placeSpots() {
        PointF start = points.get(stepIndex);
        float left = start.x * screenWidth;
        float top = start.y * usableHeight;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topSpot
                .getLayoutParams();
        params.leftMargin = (int) (left - topSpot.getWidth() / 2);
        params.topMargin = (int) (top - topSpot.getHeight() / 2);
        topSpot.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) bottomSpot
                .getLayoutParams();
        params2.leftMargin = (int) (left - bottomSpot.getWidth() / 2);
        params2.topMargin = (int) (top - bottomSpot.getHeight() / 2);
        bottomSpot.setLayoutParams(params2);
    }

}
