/*
 * Handles the folder list footer click by calling the adapter's showFiles and applyFilter, then
 * notifyDataSetChanged, so the list redraws from the updated adapter state.
 */
package com.qq.wifi_transfer;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final LocalFolderPickerActivity activity;

    RefreshClickListener(LocalFolderPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.adapter.showFiles();
        activity.adapter.applyFilter();
        activity.adapter.notifyDataSetChanged();
    }
}
