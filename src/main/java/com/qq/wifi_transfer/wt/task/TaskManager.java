/*
 * Coordinates file transfers for the whole process: it turns accepted incoming files and HTTP
 * download requests into ReceiveFileTask and SendFileTask objects, runs them on the shared
 * transfer queue and registers itself as their listener. Task events come back through onChanged,
 * which records completed transfers, raises transferred sizes on the matching share entries and
 * posts messages to the registered Handlers: 150 for progress, 151 when every file of the share is
 * done and 159 with the error code on failure. The start methods and cancelAll share the instance
 * lock.
 */
package com.qq.wifi_transfer.wt.task;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.thread.TaskQueue;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.util.MediaFileUtils;
import com.qq.wifi_transfer.wt.device.ShareFileManager;
import com.qq.wifi_transfer.wt.entity.ShareRequest;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.discovery.FileEntity;
import com.qq.wifi_transfer.wt.discovery.ShareFileInfoList;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.network.LocalFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.upnp.Device;
import org.slf4j.LoggerFactory;

public final class TaskManager implements StateListener {
    /**
     * Created lazily by getInstance, which is synchronized so only one instance is ever made.
     */
    private static TaskManager instance;
    // Task threads walk this list while the UI thread adds and removes handlers.
    private List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
    /**
     * Taken once from WTApplication at construction and used for saving transfer records,
     * statistics and media-scan broadcasts.
     */
    private Context appContext;
    
    /**
     * Each started task is appended here and stays, finished or not, until cancelAll clears the
     * list.
     */
    private List<TransferTask> tasks = new ArrayList<TransferTask>();

    private TaskManager() {
        appContext = WTApplication.getContext();
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public final void addHandler(Handler handler) {
        // A handler that is already registered is not added again, so it gets each message only
        // once.
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public final void removeHandler(Handler handler) {
        if (handler != null) {
            handlers.remove(handler);
        }
    }

    private void notifyHandlers(int msgId, Object objData) {
        Handler handler = null;

            for (int i = 0; i < handlers.size(); i++) {
                handler = handlers.get(i);

                if (handler != null) {
                    Message notifyMsg;
                    // Each handler gets its own Message from its pool, delivered on that handler's
                    // thread; all of them share the same objData object.
                    notifyMsg = handler.obtainMessage(msgId);
                    notifyMsg.obj = objData;
                    notifyMsg.sendToTarget();
                }
            }
        
    }

    /**
     * Entries that are null, have a null acceptFlag or an acceptFlag of "0" are skipped. The listeners are
     * attached before execute so the task's first notifications are not lost.
     */
    public final synchronized void startReceiveTasks(ShareFileInfoList files) {
        for (int i = 0; i < files.size(); i++) {
            FileEntity tf = files.get(i);
            if (tf == null || tf.acceptFlag == null || tf.acceptFlag.equals("0")) {
                continue;
            }

                // The entity's finishTime is set when its task is started, not when the transfer
                // ends.
                tf.finishTime = System.currentTimeMillis();

                // Receive type 1 starting at offset 0; this also writes the local receive path
                // back into tf.filePath.
                TransferFileInfo fileInfo = buildTransferInfo(tf, 1, 0);
                ReceiveFileTask task = new ReceiveFileTask(fileInfo);
                // 1000: state changes, 1001: offset updates
                task.addListener(this, 1000);
                task.addListener(this, 1001);
                tasks.add(task);
                TaskQueue.getTransferFilesQueue().execute(task);
            
        }
    }

    /**
     * Returns without doing anything when the file-uuid or token header is missing, or when no
     * shared file matches. With no share id, the file-uuid value is looked up in every share.
     */
    public final synchronized void startSendTask(HTTPRequest httpRequest) {
        String requestUriStr = httpRequest.getURI();
        Uri requestUri = Uri.parse(requestUriStr);
        String fileUuid = httpRequest.getHeaderValue("file-uuid");
        String token = httpRequest.getHeaderValue("token");

        if (fileUuid == null || token == null) {
            return;
        }
        // get file info
        String shareId = ShareFileManager.getInstance().getShareId();
        FileEntity tf = null;
        if (shareId == null) {
            tf = ShareFileManager.getInstance().findFileByUuid(fileUuid);
        } else {
            tf = ShareFileManager.getInstance().findSharedFile(shareId, fileUuid);
        }
        if (tf != null) {
            // The Range bounds come from HttpTransferHelper, and the start position becomes the
            // initial fileOffset, so progress for a ranged request counts from where the range
            // begins.
            long fileStartOffset = HttpTransferHelper.getRangeFirstPosition(httpRequest);
            long fileLastOffset = HttpTransferHelper.getRangeLastPosition(httpRequest);

            // Unlike a receive task, the send task is built from the request and gets its file
            // info afterwards through setFileInfo.
            SendFileTask task = new SendFileTask(httpRequest, fileStartOffset, fileLastOffset);
            TransferFileInfo fileInfo = null;

            tf.finishTime = System.currentTimeMillis();
            fileInfo = buildTransferInfo(tf, 2, fileStartOffset);

            task.setFileInfo(fileInfo);
            task.addListener(this, 1000);
            task.addListener(this, 1001);
            tasks.add(task);
            TaskQueue.getTransferFilesQueue().execute(task);
        }
    }

    // transferType: 1 receive, 2 send; startOffset: start offset in the file
    private TransferFileInfo buildTransferInfo(FileEntity tf, int transferType, long startOffset) {
        TransferFileInfo fileInfo = new TransferFileInfo();

        fileInfo.fileName = tf.fileName;
        fileInfo.fileOffset = startOffset;
        // Type 1 targets the receive folder under the bare file name; type 2 sends from the
        // entity's existing path; any other value leaves filePath unset.
        if (transferType == 1) {
            fileInfo.filePath = LocalFileManager.getReceiveFilePath(tf.fileName);
            tf.filePath = fileInfo.filePath;
        } else if (transferType == 2) {
            fileInfo.filePath = tf.filePath;
        }
        fileInfo.fileSize = tf.fileSize;
        fileInfo.fileUuid = tf.fileUuid;
        // packetUuid is the current share id, which may be null.
        fileInfo.packetUuid = ShareFileManager.getInstance().getShareId();
        // The record's finishTime is also set here, when the record is built.
        fileInfo.finishTime = System.currentTimeMillis();
        fileInfo.transferType = transferType;
        String extraInfo = "";
        WifiInfo connectionInfo = WTApplication.getInstance().getWifiManager()
                .getConnectionInfo();
        if (connectionInfo != null && connectionInfo.getSSID() != null) {
            // extraInfo holds the SSID of the current Wi-Fi connection, or "" when there is none.
            extraInfo = connectionInfo.getSSID();
        }
        fileInfo.extraInfo = extraInfo;
        // uin is always the fixed string "10000".
        fileInfo.uin = "10000";

        Device device = null;
        // build other info
        ShareRequest request = ShareFileManager.getInstance().getCurrentEntity();
        // For a receive, the sender is looked up by the current share request's host and uuid;
        // with no current request, deviceName is left unset.
        if (request != null && transferType == 1) {
            device = DeviceUtils.findDeviceByHostAndUuid(request.host, request.uuid);
            if (device != null) {
                fileInfo.deviceName = device.getFriendlyName();
            } else {
                fileInfo.deviceName = "Unkown";
            }
        }
        if (transferType == 2) {
            // For a send, the peer is the device held by ShareFileManager.
            device = ShareFileManager.getInstance().getDevice();
            if (device != null) {
                fileInfo.deviceName = device.getFriendlyName();
            } else {
                fileInfo.deviceName = "Unkown";
            }
        }
        return fileInfo;
    }

    @Override
    public final void onChanged(int changedKey, EventSource source) {
        switch (changedKey) {
            case 1000: { // task state changed
                TransferTask task = (TransferTask)source;
                switch (task.getState()) {
                    case 260: { // completed
                        TransferFileInfo fileInfo = task.getFileInfo();
                        try {
                            // Only receives (type 1) are saved and added to the totals in the
                            // preferences; both directions go to statistics, receives as kind 2
                            // and sends as kind 1.
                            if (fileInfo.transferType == 1) {
                                fileInfo.save(appContext);
                                // transferType 1: receive, 2: send
                                long fileSize = fileInfo.fileSize;
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(WTApplication.getContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                // Example: stored totals of 1000 bytes and 2 files, plus a
                                // 500-byte receive, become 1500 and 3; a zero-size file still adds
                                // one to the count.
                                if (fileSize > 0) {
                                    long totalSize = prefs.getLong(
                                            "transfer_total_size", 0) + fileSize;
                                    editor.putLong("transfer_total_size", totalSize);
                                }

                                int totalCount = prefs
                                        .getInt("transfer_total_count", 0) + 1;

                                editor.putInt("transfer_total_count", totalCount);
                                // commit writes synchronously on whichever thread called setState
                                // on the task.
                                editor.commit();

                                // report the completed transfer
                                StatisticsReportHelper.getInstance(appContext).insertStatistics(
                                        2, fileInfo.fileSize,
                                        MediaFileUtils.extensionOrDefault(fileInfo.fileName, ""));
                            } else {
                                StatisticsReportHelper.getInstance(appContext).insertStatistics(
                                        1, fileInfo.fileSize,
                                        MediaFileUtils.extensionOrDefault(fileInfo.fileName, ""));
                            }
                        } catch (Exception e) {
                            // Errors here are only logged, so the media scan below still runs.
                            LoggerFactory.getLogger("TaskManager").warn(Log.getStackTraceString(e));
                        }
                        try {
                            if (task instanceof ReceiveFileTask) {
                                FileIcons.getInstance();
                                TransferFileInfo fileInf = task.getFileInfo();
                                String extension = FileUtils.getFileExtension(fileInf.fileName);

                                // Only received images and videos are broadcast to the media
                                // scanner, so the system media index picks them up.
                                if (FileIcons.isImageExtension(extension)
                                        || FileIcons.isVideoExtension(extension)) {
                                    Uri uri = Uri.fromFile(new File(fileInf.filePath));
                                    Intent mediaScanIntent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    mediaScanIntent.setData(uri);
                                    appContext.sendBroadcast(mediaScanIntent);
                                }
                            }
                        } catch (Throwable e) {
                            LoggerFactory.getLogger("TaskManager").warn(Log.getStackTraceString(e));
                        }
                        break;
                    }
                    case 259: { // failed
                        // Handlers get message 159 with the task's error code boxed as an Integer.
                        notifyHandlers(159, Integer.valueOf(task.getErrorCode()));
                        break;
                    }
                }
                break;
            }
            case 1001: { // transfer offset changed
                TransferTask task = (TransferTask)source;
                if (task instanceof ReceiveFileTask) {
                    TransferFileInfo fileInfo = task.getFileInfo();
                    String uuid = fileInfo.fileUuid;
                    long fileOffset = fileInfo.fileOffset;
                    String shareId = ShareFileManager.getInstance().getShareId();
                    FileEntity entity = ShareFileManager.getInstance().findTempFile(shareId, uuid);
                    if (entity != null) {
                        // transferredSize only grows, so an offset no larger than the one already
                        // recorded leaves progress unchanged.
                        if (fileOffset > entity.transferredSize) {
                            entity.transferredSize = fileOffset;
                            LoggerFactory.getLogger("TaskManager").trace(
                                    "ReceiveFileTask:fileOffset=" + fileOffset);
                        } else {
                            LoggerFactory.getLogger("TaskManager").debug(
                                    "entity=null or fileOffset=" + fileOffset
                                            + "<entity.fileOffSet=" + entity.transferredSize);
                        }

                    }
                    // Progress message 150 is posted even when no matching entity is found.
                    notifyHandlers(150, null);
                    // calc progress
                    ShareFileInfoList tempFiles = ShareFileManager.getInstance()
                            .getTempFiles(shareId);
                    // Receive completion is measured against the share's temporary file list.
                    checkAllCompleted(tempFiles);
                } else if (task instanceof SendFileTask) {
                    TransferFileInfo fileInfo = task.getFileInfo();
                    String uuid = fileInfo.fileUuid;
                    long fileOffset = fileInfo.fileOffset;
                    String shareId = ShareFileManager.getInstance().getShareId();
                    FileEntity entity = ShareFileManager.getInstance().findSharedFile(shareId,
                            uuid);
                    if (entity != null) {
                        // Same rule as for receives, applied to the share's shared-file entries.
                        if (fileOffset > entity.transferredSize) {
                            entity.transferredSize = fileOffset;
                            LoggerFactory.getLogger("TaskManager").trace(
                                    "SendFileTask:fileOffset=" + fileOffset);
                        } else {
                            LoggerFactory.getLogger("TaskManager").debug(
                                    "entity=null or fileOffset=" + fileOffset
                                            + "<entity.fileOffSet=" + entity.transferredSize);
                        }

                    }
                    notifyHandlers(150, null);
                    // calc progress
                    ShareFileInfoList sharedFiles = ShareFileManager.getInstance().getSharedFiles(
                            shareId);
                    // Send completion is measured against the share's shared-file list.
                    checkAllCompleted(sharedFiles);
                }
                break;
            }
        }
    }

    /**
     * Posts 151 only when every entry has transferredSize >= fileSize; a null entry blocks
     * completion, an empty list counts as complete, and a null list posts nothing. Example: sizes
     * 100 and 200 with 100 and 150 transferred post nothing.
     */
    private void checkAllCompleted(ShareFileInfoList files) {
        boolean bCompleted = true;
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                FileEntity entity = files.get(i);
                if (entity != null) {
                    bCompleted = bCompleted & (entity.transferredSize >= entity.fileSize);
                } else {
                    bCompleted = bCompleted & false;
                }

            }
            if (bCompleted) {
                notifyHandlers(151, null);
            }
        }
    }

    public final synchronized void cancelAll() {
        // Works on a copy of the task list, then clears the original. The start methods take the
        // same lock, so no task is added in between.
        List<TransferTask> list = new ArrayList<TransferTask>();
        list.addAll(tasks);
        for (int i = 0; i < list.size(); i++) {
            TransferTask task = list.get(i);
            // Finished tasks are not cancelled, but each task, finished or not, is passed to the
            // executor's remove.
            if (!task.isDone()) {
                task.cancel();
            }
            TaskQueue.getTransferFilesQueue().executor.remove(task);
        }
        // Clearing after the loop also drops finished tasks from the list.
        tasks.clear();
    }

}
