/*
 * Keeps a process-wide stack of weak references to live activities, so the activity base classes
 * can register themselves on create and drop themselves on destroy without keeping them in memory.
 * push adds an activity only when no entry already refers to that same instance, and remove drops
 * the matching entry. Both then log the names of the activities that are still reachable. Entries
 * whose activity has been collected are skipped by the logging but not pruned.
 */
package com.qq.wifi_transfer;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

import org.slf4j.LoggerFactory;

public final class ActivityStack {
	/**
	 * Weak references let a finished activity be garbage-collected even if remove is never called
	 * for it.
	 */
	private static Stack<WeakReference<Activity>> activityStack;
	static {
		activityStack = new Stack<WeakReference<Activity>>();
	}

	public static void push(Activity actvity) {
		// The identity lookup keeps each activity in the stack at most once, so a second push of
		// the same instance only logs the stack.
		WeakReference<?> target = find(actvity);
		if (target == null) {
			activityStack.push(new WeakReference<Activity>(actvity));
			LoggerFactory.getLogger("ActivityStack").info("push activity to statck:"
					+ actvity.getClass().getSimpleName());
		}
		logStack();
	}

	public static void remove(Activity actvity) {
		WeakReference<?> target = find(actvity);
		if (target != null)
			activityStack.remove(target);
		LoggerFactory.getLogger("ActivityStack").info("remove activity from statck:"
				+ actvity.getClass().getSimpleName());
		logStack();
	}

	/**
	 * Walks a snapshot array from toArray and compares referents with ==, so two distinct activity
	 * objects are always separate entries; returns null when nothing matches.
	 */
	private static WeakReference<?> find(Activity actvity) {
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
					LoggerFactory.getLogger("ActivityStack").debug("Activity in stack:actvityName:"
							+ activity.getClass().getSimpleName());
				}
			}
		}
	}
}
