/*
 * Delayed task that dismisses the save dialog only while the activity is alive and not finishing.
 */
package com.qq.wifi_transfer.wt.saveas;

final class DismissTask implements Runnable {
	final SaveHandler owner;

	DismissTask(SaveHandler owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.getActivity() != null)
			SaveHandler.dismissDialog(owner);
	}
}
