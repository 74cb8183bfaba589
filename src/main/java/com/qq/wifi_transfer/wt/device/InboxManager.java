/*
 * Drives selection, opening and deletion for the inbox file list shown through an
 * InboxFileAdapter. The adapter keeps each row's selected flag, while selectedCount and
 * allSelected here track them, and every selection change ends with notifyDataSetChanged and the
 * onSelectionChanged hook. setAdapter must come before any method that reads the adapter. Opening
 * an image starts ViewFilesMain with all inbox images that exist on disk, and other files go to
 * LocalFile. Deleting removes the database rows, refreshes the InboxMain screen, then deletes the
 * files on a background thread.
 */
package com.qq.wifi_transfer.wt.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.api.LocalFile;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.wt.InboxMain;
import com.qq.wifi_transfer.wt.ViewFilesMain;
import com.qq.wifi_transfer.wt.adapter.InboxFileAdapter;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收件箱文件列表
 */
public class InboxManager {
	
	private static String TAG = InboxManager.class.getSimpleName();

    /** context */
    private Context context;
    
	private LocalFile localFile;
    
    /** 文件类型工具 */
    private FileIcons fileTypeUtil;
    
    /** 文件适配器 */
    private InboxFileAdapter adapter;
    
    /** 是否全选 */
    private boolean allSelected = false;

    /** 已选择个数 */
    private int selectedCount = 0;
    
    private DbManager historyManager;
    
    public InboxManager(Context context) {
        this.context = context;
        fileTypeUtil = FileIcons.getInstance();
        localFile = LocalFile.getInstance(WTApplication.getInstance());
        historyManager = DbManager.getInstance();
    }
    
    public final boolean isAllSelected() {
        return this.allSelected;
    }
    
    /**
     * A null adapter is logged and ignored, keeping any earlier adapter. Otherwise the counters
     * reset and the hook fires with 0; the new adapter's own selected flags are not cleared here.
     */
    public final void setAdapter(InboxFileAdapter adapter) {
    	if(adapter == null){
            Log.w(TAG, "Inbox Adapter is null, init InboxManager fail");
            return;
    	}
    	this.adapter = adapter;
    	
    	this.allSelected = false;
    	this.selectedCount = 0;
    	this.onSelectionChanged(this.selectedCount);
    }
    
    
    public final void openItem(int position) {
        Object item = this.adapter.getItem(position);
        
        // A null row shows the file-not-exist toast and opens nothing.
        if (item == null) {
			DeviceUtils.showToast(R.string.file_not_exist);
			return;
		}
        
        if(item instanceof TransferFileInfo){
            TransferFileInfo fileInfo = (TransferFileInfo) item;
	        String filePath = fileInfo.filePath;
	        String fileUuid = fileInfo.fileUuid;
	        // The path, the UUID and the file on disk must all be present; the UUID is needed
	        // later to find the clicked image among the others.
	        if (filePath == null || fileUuid == null || !new File(filePath).exists()) {
                //show file doesn't exist
                DeviceUtils.showToast(R.string.file_not_exist);
                return;
            }
        	String type = FileUtils.getFileExtension(filePath);
            // Images open in the image viewer with their neighbours; any other type goes to
            // LocalFile.openFile.
            if(FileIcons.isImageExtension(type)){
            	openFileList(fileInfo);
            	return;
            }
            
            localFile.openFile(context, filePath);
        }
    }
    
    public final void toggleItem(int position) {
        
        boolean bSelected = this.adapter.isSelected(position);
        
        this.adapter.setSelected(position, !bSelected);
        
        // The counter follows the flag's old value: a row that was unselected adds one, a selected
        // row takes one away.
        if (!bSelected) {
            ++selectedCount;
        } else {
            --selectedCount;
        }
        
        // allSelected is cleared only when the count reaches zero. Example: selectAll on 5 rows,
        // then toggling one off, leaves selectedCount 4 and allSelected still true.
        if (selectedCount == 0) {
            allSelected = false;
        }
        
        this.adapter.notifyDataSetChanged();
        
        this.onSelectionChanged(this.selectedCount);
    }
    
    public final void selectAll() {
        int count = this.adapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (!this.adapter.isSelected(i)) {
            	this.adapter.setSelected(i, true);
            }
        }
        // The count is set to the row total rather than counted up, so rows that were already
        // selected are not counted twice.
        selectedCount = count;
        allSelected = true;
        
    	this.adapter.notifyDataSetChanged();
    	
        this.onSelectionChanged(this.selectedCount);
    }
    
    public final void deselectAll() {
        int count = this.adapter.getCount();
        for (int i = 0; i < count; ++i) {
            if (this.adapter.isSelected(i)) {
            	this.adapter.setSelected(i, false);
            }
        }
        selectedCount = 0;
        allSelected = false;
        
    	this.adapter.notifyDataSetChanged();
    	
        this.onSelectionChanged(this.selectedCount);
    }
    
    public final void deleteSelected() {
        List<String> fileIdLst = new ArrayList<String>();
        List<String> filePathLst = new ArrayList<String>();
        // Both lists are filled in the same pass, so the id at each index belongs to the path at
        // the same index; every selected row is cast to TransferFileInfo.
        for (int index = 0; index < this.adapter.getCount(); ++index) {
            if (this.adapter.isSelected(index)) {
                fileIdLst.add(((TransferFileInfo)this.adapter.getItem(index)).fileUuid);
                filePathLst.add(((TransferFileInfo)this.adapter.getItem(index)).filePath);
            }
        }
        // Rows are removed and the screen is refreshed before any file is deleted, so the list
        // updates without waiting on disk; context must be an InboxMain here.
        historyManager.deleteSelectedFiles(fileIdLst);
		((InboxMain)context).refreshFileList(); //刷新收件箱
        //异步删除文件
        new Thread(new DeleteFilesTask(this, filePathLst)).start();
    }

    public final ArrayList<String> getSelectedPaths() {
    	
    	ArrayList<String> files = new ArrayList<String>();
	    // Reads the adapter's flags directly, so the result does not depend on selectedCount.
	    for (int i = 0; i < this.adapter.getCount(); ++i) {
	        if (this.adapter.isSelected(i)) {
	        	files.add(((TransferFileInfo)this.adapter.getItem(i)).filePath);
	        }
	    }
	    return files;
    }

    public final int getSelectedCount(){
    	return this.selectedCount;
    }
    
    
	/**
	 * 查看图片
	 * @param fileInfo
	 */
	private void openFileList(TransferFileInfo fileInfo){
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> ids = new ArrayList<String>();
		int curIdx = 0;
		// idx counts only images that exist, so curIdx is the clicked file's position in files; it
		// stays 0 if the clicked file is not found. Example: rows [image a, doc, missing image b,
		// image c], clicking c gives files [a, c] and curIdx 1.
		int idx = -1;
		for (int i = 0 ; i < this.adapter.getCount() ; ++i) {
			TransferFileInfo file = (TransferFileInfo) this.adapter.getItem(i);
			if(file == null){
				continue;
			}
			String type = FileUtils.getFileExtension(file.filePath);
			if(FileIcons.isImageExtension(type)){
                if(new File(file.filePath).exists()){
                	idx ++;
                	if(file.fileUuid.equals(fileInfo.fileUuid)){
                		curIdx = idx;
                	}
                	files.add(file.filePath);
                	ids.add(file.fileUuid);
                }
			}
		}

		// files and ids are parallel lists, and index is the position the viewer opens at.
		Intent intent = new Intent(context, ViewFilesMain.class);
		intent.putStringArrayListExtra("files", files);
		intent.putStringArrayListExtra("ids", ids);
		intent.putExtra("index", curIdx);
		context.startActivity(intent);
	}
	
	/**
	 * Empty hook called after every selection change with the new count; a subclass can override
	 * it to update its own UI.
	 */
	protected void onSelectionChanged(int selectedCount) { }
    
}
