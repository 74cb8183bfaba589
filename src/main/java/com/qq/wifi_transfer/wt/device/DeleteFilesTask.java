/*
 * Deletes each listed path that still exists on disk, on its own thread;
 * InboxManager.deleteSelected removes the database rows first and then starts this task.
 */
package com.qq.wifi_transfer.wt.device;

import java.io.File;
import java.util.List;

final class DeleteFilesTask implements Runnable
{
    final InboxManager manager;

    final List<String> filePathLst;

    DeleteFilesTask(InboxManager manager, List<String> filePathLst)
    {
        this.manager = manager;
        this.filePathLst = filePathLst;
    }

    @Override
    public final void run()
    {
    	//实际删除文件
		for (String filePath : filePathLst) {
			File file = new File(filePath);
			// Paths already gone are skipped, so a file removed elsewhere in the meantime causes
			// no error.
			if (file.exists()) {
				file.delete();
			}
		}
    }
}
