/*
 * Runs FileSaveTask.copyFiles with the target directory and path list on the thread that startSave
 * creates.
 */
package com.qq.wifi_transfer.wt.saveas;

import java.util.List;

final class FileSaveRunnable implements Runnable {
	final FileSaveTask owner;
	final String dir;
	final List files;

	FileSaveRunnable(FileSaveTask owner, String dir, List files) {
		this.owner = owner;
		this.dir = dir;
		this.files = files;
	}

	@Override
	public final void run() {
		FileSaveTask.copyFiles(this.owner, this.dir, this.files);
	}
}
