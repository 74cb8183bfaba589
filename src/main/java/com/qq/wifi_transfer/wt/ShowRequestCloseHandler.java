/*
 * Binds the share-request helper to a ShowRequestMain, so a denied request closes that activity
 * via finish.
 */
package com.qq.wifi_transfer.wt;

final class ShowRequestCloseHandler extends ShareFileRequestHelper {
    final ShowRequestMain mActivity;

    ShowRequestCloseHandler(ShowRequestMain activity) {
        super();
        this.mActivity = activity;
    }

    @Override
    protected final void onDenied() {
        mActivity.finish();
    }

}
