package com.qq.wifi_transfer;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Creates its handler lazily on the application context's main looper, so callbacks run on the
 * main thread.
 */
public final class LazyHandlerHolder {
    private volatile GatedHandler handler;
    private Handler.Callback callback;
    private volatile boolean callbackEnabled;
    private final Lock lock;
    private final Context context;

    public LazyHandlerHolder(final Handler.Callback cb) {
        this.handler = null;
        this.callback = null;
        this.callbackEnabled = true;
        this.lock = new ReentrantLock();
        this.context = WTApplication.getContext();
        this.callback = cb;
    }

    /**
     * Disables the current handler first, so messages already queued on it are discarded. After
     * this, getHandler() builds a handler that starts disabled.
     */
    public final void release() {
        lock.lock();
        try {
            if (this.handler != null) {
                this.handler.disable();
            }
            this.callbackEnabled = false;
            this.handler = null;
            this.callback = null;
        } finally {
            lock.unlock();
        }
    }

    public final Handler getHandler() {
        // The fast path reads the field without the lock; the lock is taken only when no handler
        // exists yet.
        GatedHandler current = this.handler;
        if (current == null) {
            lock.lock();
            try {
                // Another thread may have made the handler while this one waited for the lock.
                // Once release() has run, the new handler gets no callback and starts disabled, so
                // messages sent to it are dropped.
                if (this.handler == null) {
                    if (!this.callbackEnabled) {
                        // Create handler without callback
                        this.handler = new GatedHandler(this.context.getMainLooper());
                    } else {
                        // Create handler with callback
                        this.handler = new GatedHandler(this.context.getMainLooper(), this.callback);
                    }
                }
                current = this.handler;
            } finally {
                lock.unlock();
            }
        }
        return current;
    }
}
