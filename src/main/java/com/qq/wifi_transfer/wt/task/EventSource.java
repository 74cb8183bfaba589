/*
 * Adds listener sets keyed by event number on top of HttpResponseParser. addListener files a
 * listener under an event, and notifyListeners calls onChanged on each listener of that event,
 * passing this source.
 */
package com.qq.wifi_transfer.wt.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class EventSource extends HttpResponseParser {

	private Map<Integer, HashSet<StateListener>> listeners = new HashMap<Integer, HashSet<StateListener>>();

	public final void addListener(StateListener listener, int event) {
		// The set for an event is made on first use; since it is a HashSet, adding the same
		// listener twice keeps one entry.
		if (!listeners.containsKey(event)) {
			listeners.put(event, new HashSet<StateListener>());
		}
		listeners.get(event).add(listener);
	}

	/**
	 * An event with no listeners does nothing, and HashSet gives no fixed call order.
	 */
	protected final void notifyListeners(int event) {
		if (listeners.containsKey(event)) {
			for (StateListener listener : listeners.get(event)) {
				listener.onChanged(event, this);
			}
		}
	}
}
