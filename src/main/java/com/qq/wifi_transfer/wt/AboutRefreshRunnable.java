/*
 * Wraps AboutActivity.refreshVersionInfo in a Runnable so the refresh can be posted or scheduled.
 */
package com.qq.wifi_transfer.wt;

final class AboutRefreshRunnable implements Runnable {
    final AboutActivity activity;

    AboutRefreshRunnable(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshVersionInfo();
    }

}
