/*
 * Forwards clicks on the footer link to the adapter's footerClickListener, read at click time;
 * clicks are ignored when it is null.
 */
package com.qq.wifi_transfer.adapter;

import android.view.View;

final class FooterClickListener implements View.OnClickListener {
    final FileListAdapter adapter;

    FooterClickListener(FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.footerClickListener != null) {
            this.adapter.footerClickListener.onClick(view);
        }
    }
}
