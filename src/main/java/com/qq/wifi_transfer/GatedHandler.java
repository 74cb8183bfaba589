/*
 * Handler that passes messages to its callback or handleMessage only while dispatchEnabled is set.
 * The looper-only constructor starts it off, the callback constructor starts it on, and disable()
 * turns it off.
 */
package com.qq.wifi_transfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class GatedHandler extends Handler {
    protected volatile boolean dispatchEnabled;

    public GatedHandler(final Looper looper) {
        super(looper);
        this.dispatchEnabled = false;
    }

    public GatedHandler(final Looper looper, final Callback callback) {
        super(looper, callback);
        this.dispatchEnabled = true;
    }

    public final void disable() {
        this.dispatchEnabled = false;
    }

    @Override
    public final void dispatchMessage(final Message message) {
        // Messages that arrive while dispatch is off are dropped, not held for later.
        if (this.dispatchEnabled) {
            super.dispatchMessage(message);
        }
    }
}
