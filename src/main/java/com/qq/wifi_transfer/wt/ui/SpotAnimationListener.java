/*
 * Advances a LightSpotAnimator along its path each time the top spot's segment animation ends,
 * chaining the next segment or hiding both spots after the last one.
 */
package com.qq.wifi_transfer.wt.ui;

import android.view.View;
import android.view.animation.Animation;

final class SpotAnimationListener implements Animation.AnimationListener {
    final LightSpotAnimator owner;

    SpotAnimationListener(LightSpotAnimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.stepIndex++;
        // For a path of four points, ends at indices 1 and 2 start the next segment; at index 3
        // the spots hide.
        if (owner.stepIndex < owner.points.size() - 1) {
            owner.placeSpots();
            owner.animateStep();
        } else if (owner.stepIndex == owner.points.size() - 1) {
            owner.topSpot.setVisibility(View.INVISIBLE);
            owner.bottomSpot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
