package com.qq.wifi_transfer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main looper that holds its target weakly, so a pending message does not keep
 * the target alive. Messages arriving after the target is collected are dropped.
 */
public abstract class WeakTargetHandler extends Handler {
	private final WeakReference<Object> targetRef;

	protected WeakTargetHandler(Object target) {
		super(Looper.getMainLooper());
		targetRef = new WeakReference<Object>(target);
	}

	@Override
	public void handleMessage(Message msg) {
		Object target = targetRef.get();
		if (target != null) {
			handleTarget(target, msg);
		}
	}

	protected abstract void handleTarget(Object target, Message msg);
}
