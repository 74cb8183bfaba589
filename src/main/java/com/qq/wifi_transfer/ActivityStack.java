package com.qq.wifi_transfer;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks live activities through weak references, so an entry never keeps an activity alive.
 * Membership is by identity, not equals.
 */
public final class ActivityStack {
	private static Stack<WeakReference<Activity>> activityStack;
	static {
		activityStack = new Stack<WeakReference<Activity>>();
	}

	public static void push(Activity actvity) {
		// Pushing an activity that is already present adds no duplicate; only the stack is logged.
		WeakReference<?> target = find(actvity);
		if (target == null) {
			activityStack.push(new WeakReference<Activity>(actvity));
			final String message = "push activity to statck:"
					+ actvity.getClass().getSimpleName();
			final Logger log = LoggerFactory.getLogger("ActivityStack");
			log.info(message);
		}
		logStack();
	}

	public static void remove(Activity actvity) {
		// Activities not in the stack are ignored, but the removal is still logged.
		WeakReference<?> target = find(actvity);
		if (target != null)
			activityStack.remove(target);
		final String message = "remove activity from statck:"
				+ actvity.getClass().getSimpleName();
		final Logger log = LoggerFactory.getLogger("ActivityStack");
		log.info(message);
		logStack();
	}

	private static WeakReference<?> find(Activity actvity) {
		// Walks a snapshot array, and references whose activity is gone never match.
		Object[] array = activityStack.toArray();
		for (int j = 0; j < array.length; j++) {
			Object o = array[j];
			if (o != null && o instanceof WeakReference<?>) {
				WeakReference<?> ref = (WeakReference<?>) o;
				Activity a = (Activity) ref.get();
				if (a == actvity) {
					return ref;
				}
			}
		}
		return null;
	}

	private static void logStack() {
		Object[] array = activityStack.toArray();
		for (int k = 0; k < array.length; k++) {
			Object o = array[k];
			if (o != null && o instanceof WeakReference<?>) {
				WeakReference<?> ref = (WeakReference<?>) o;
				Activity activity = (Activity) ref.get();
				if (activity != null) {
					final String message = "Activity in stack:actvityName:"
							+ activity.getClass().getSimpleName();
					final Logger log = LoggerFactory.getLogger("ActivityStack");
					log.debug(message);
				}
			}
		}
	}
}
