/*
 * Pages through a fixed set of guide images in a ViewPager with a dot navigation bar. The only way
 * out is the start button, which opens WifiTransferMain with FLAG_ACTIVITY_CLEAR_TOP and finishes
 * this screen.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.DotStyleNavBar;

/**
 * NewFeaturesActivity shows new features user manual to the user
 *
 */
public class NewFeaturesActivity extends BaseFragmentActivity {

    /** Image resource id */
    private int[] guideImages = {R.drawable.guide_0, R.drawable.guide_1,
            R.drawable.guide_0, R.drawable.guide_1, R.drawable.guide_0,
            R.drawable.guide_1};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_features);

        // The six image ids, alternating guide_0 and guide_1, go to NewFeaturesPagerAdapter, and
        // the dot bar is bound to the same pager.
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        NewFeaturesPagerAdapter pagerAdapter = new NewFeaturesPagerAdapter(
                NewFeaturesActivity.this, guideImages);
        viewPager.setAdapter(pagerAdapter);
        DotStyleNavBar navigationBar = (DotStyleNavBar) findViewById(R.id.dot_style_nav_bar);
        navigationBar.setViewPager(viewPager);
    }

    public void onClickStartTransfer(View view) {
        Intent intentStart = new Intent(NewFeaturesActivity.this,
                WifiTransferMain.class);
        // If a WifiTransferMain instance already exists in the task, CLEAR_TOP closes the
        // activities above it instead of stacking a new copy.
        intentStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentStart);

        finish();
    }

    /**
     * Super is not called, so Back cannot close this screen and onClickStartTransfer is the exit.
     */
    @Override
    public void onBackPressed() {
        // Ignore back press here
    }
}
