/*
 * Posted by ViewFilesMain to move the gallery to the starting index from the intent.
 */
package com.qq.wifi_transfer.wt;

final class ViewFilesPositionRunnable implements Runnable {

	final ViewFilesMain main;

	ViewFilesPositionRunnable(ViewFilesMain main) {
		this.main = main;
	}

	@Override
	public final void run() {
		main.gallery.setSelection(main.index);
	}
}
