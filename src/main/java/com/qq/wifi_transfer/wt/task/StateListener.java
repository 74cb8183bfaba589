/*
 * The callback that EventSource.notifyListeners invokes with the event number and the source that
 * raised it.
 */
package com.qq.wifi_transfer.wt.task;

public abstract interface StateListener {

	public abstract void onChanged(int event, EventSource source);
}
