/*
 * Copies a list of file paths into a target directory on a background thread and reports through
 * SaveHandler. Message 102 shows the saving dialog before the thread starts. The worker then sends
 * 101 at the first failed copy, or 100 once every file is copied.
 */
package com.qq.wifi_transfer.wt.saveas;

import android.app.Activity;

import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.util.MediaFileUtils;

import java.io.File;
import java.util.List;

import org.slf4j.LoggerFactory;

public final class FileSaveTask extends SaveAsBase {
	Activity activity;
	SaveHandler handler;
	private String path;

	public FileSaveTask(Activity activity, String desdir) {
		this.activity = activity;
		this.path = desdir;
		this.handler = new SaveHandler(activity);
	}

	public final void startSave(List<String> files) {
		this.handler.sendEmptyMessage(102);
		new Thread(new FileSaveRunnable(this, this.path, files)).start();
	}

	static void copyFiles(FileSaveTask owner, String newPath, List files) {
		for (int i = 0; i < files.size(); i++) {
			LoggerFactory.getLogger("SaveAsAction").info(
					"copy file, file=" + ((String) files.get(i)));

			File file = new File((String) files.get(i));
			String newFilePath = newPath + "/" + file.getName();

			File finalFile = new File(newFilePath);
			// getDuplicateName is applied until a path is free, so an existing file is never
			// overwritten.
			for (; finalFile.exists();) {
				newFilePath = newPath + "/"
						+ FileUtils.getDuplicateName(finalFile.getName());

				finalFile = new File(newFilePath);
			}
			boolean success = MediaFileUtils.copyFile(file, finalFile);
			// Copying stops at the first failure, and files already copied stay where they are.
			if (!success) {
				owner.handler.sendEmptyMessage(101);
				return;
			} else {
				// 通知系统广播
				MediaFileUtils.scanMediaFile(owner.activity.getApplicationContext(),
						finalFile);
			}
		}
		// An empty list sends 100 straight away.
		owner.handler.sendEmptyMessage(100);
	}
}
