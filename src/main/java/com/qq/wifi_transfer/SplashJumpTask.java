/*
 * Runs when the splash delay ends and picks the next screen. While the show_new_features
 * preference is still true (its default), it opens the user guide; afterwards it opens the main
 * transfer screen. The flag is cleared with commit before the guide starts, and the splash
 * activity finishes either way.
 */
package com.qq.wifi_transfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qq.wifi_transfer.wt.UserGuideActivity;
import com.qq.wifi_transfer.wt.WifiTransferMain;

final class SplashJumpTask implements Runnable {
    final SplashActivity activity;

    SplashJumpTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Does nothing once the splash is finishing, so a late or repeated post has no effect.
        if (!activity.isFinishing()) {
            boolean showNew = PreferenceManager.getDefaultSharedPreferences(WTApplication.getContext()).getBoolean("show_new_features", true);
            if (showNew) {
                final Intent intent = new Intent(activity, UserGuideActivity.class);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WTApplication.getContext()).edit();
                editor.putBoolean("show_new_features", false);
                editor.commit();
                activity.startActivity(intent);
            } else {
                final Intent intent = new Intent(activity, WifiTransferMain.class);
                // CLEAR_TOP reuses a main screen already in the task, closing any activities above
                // it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }
}
