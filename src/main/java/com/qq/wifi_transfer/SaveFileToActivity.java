/*
 * Asks where an incoming transfer should be saved: either a default folder on primary external
 * storage or one chosen through LocalFolderPickerActivity. The file is described by the FI extra
 * or by the first path in FILES, and both are passed back unchanged with LOCAL_DIR on success.
 * Before a folder is accepted, checkStorageAvaibable verifies that the storage is mounted and has
 * room for that file. A failed check or an abandoned picker finishes with RESULT_CANCELED.
 */
package com.qq.wifi_transfer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.View;

import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.util.StorageUtil;
import com.qq.wifi_transfer.widget.ToastBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SaveFileToActivity extends BaseActivity {
	
	private ToastBuilder toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_save_file_to);
		
		// True allows sensor rotation; a missing or false extra locks portrait.
		final boolean direction = this.getIntent().getBooleanExtra("ORIENTION_SOENSOR", false);
		if (direction) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 (the picker started by onChooseLocalDir) with RESULT_OK
		// continues. Leaving the picker with Back returns RESULT_OK with no data, which the null
		// check below turns into a cancel.
		if (requestCode!=1000||resultCode!=RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		if (data==null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		
		final String localDir = data.getStringExtra("LOCAL_DIR");
		ArrayList<String> storages = data.getStringArrayListExtra("STORAGES");


		boolean checkOk = checkStorageAvaibable(storages,localDir);
		if(!checkOk){
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		finishWithLocalDir(localDir);
	}

    /**
     * Picks the first storage root whose absolute path is a substring of localDir and returns that
     * root's free size from StorageUtil; returns -1 when no root matches.
     */
    private static long getAvailableSpace(List<String> storages,String localDir){
    	String path = null;
        for (String storage : storages) {
        	final File file = new File(storage);
        	if(localDir.contains(file.getAbsolutePath())){
        		path = storage;
        		break;
        	}
		}
    	long ret = -1;
        if(null!=path){
        	ret =  StorageUtil.getAvailableSize(path);
        }
        return ret;
    }

	private boolean checkStorageAvaibable(List<String> storages,String localDir) {
		boolean accept = true;
		boolean isSDCard = false;
		// Only a single-entry list equal to the primary external storage path counts as that
		// storage, and only then is it checked for being mounted; with several roots the mount
		// check is skipped.
		if(storages.size()<=1){
			String storage = storages.get(0);
			File sdFile = new File(storage);
			File exFile = Environment.getExternalStorageDirectory();
			if(null!=sdFile&&sdFile.getAbsolutePath().equals(
					exFile.getAbsolutePath())){
				isSDCard = true;
			}
		}

		if(isSDCard&&!StorageUtil.isExternalStorageAvailable()){
			if(null == toast){
				toast = new ToastBuilder(this);
			}
			toast.setTextRes(R.string.media_unavailable).showOnUiThread();
			accept = false;
		}
		else {
			final FileInfo fileInfo = getIntent().getParcelableExtra("FI");
			// The FI check rejects equal sizes, but the FILES check below accepts them. With 100
			// bytes free, a 100-byte FI fails while a 100-byte first file passes. Only the first
			// entry of FILES is measured.
			if (null!=fileInfo && getAvailableSpace(storages,localDir)<=fileInfo.fileSize) {
				if(null == toast){
					toast = new ToastBuilder(this);
				}
				toast.setTextRes(R.string.storage_unavailable).showOnUiThread();
				accept = false;
			}else{
				final List<String> files = getIntent().getStringArrayListExtra("FILES");
				if(files!=null&&files.size()>0){
					final String file = files.get(0);
					final File sourceFile = new File(file);
					if (sourceFile.length()>getAvailableSpace(storages,localDir)) {
						if(null == toast){
							toast = new ToastBuilder(this);
						}
						toast.setTextRes(R.string.storage_unavailable).showOnUiThread();
						return false;
					}
				}
			}
		}
		return accept;
	}
    
	private void finishWithLocalDir(String localDir) {
		final Intent intent = new Intent();
		intent.putExtra("FI", (Parcelable) getIntent().getParcelableExtra("FI"));
		intent.putStringArrayListExtra("FILES",getIntent().getStringArrayListExtra("FILES"));
		intent.putExtra("LOCAL_DIR", localDir);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * The default folder is save_file_to_default_dir under the primary storage root. It is checked
	 * against a one-root list, so the mount check always applies. mkdir creates only that last
	 * level, and a failed check cancels instead of returning to the chooser.
	 */
	public void onSaveToDefaultDir(View v){
		final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		final String defaultDir = rootPath+"/"+this.getString(R.string.save_file_to_default_dir);
		List<String> storages = new ArrayList<String>();
		storages.add(rootPath);
		final boolean checkOk = checkStorageAvaibable(storages, defaultDir);
		if(checkOk){
			final File file = new File(defaultDir);
			if(!file.exists()){
				final File parent = file.getParentFile();
				if(null!=parent) {
					file.mkdir();
				}
			}
			this.finishWithLocalDir(defaultDir);
		}else{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * The picker's heading gets the FI name if present, otherwise the name of the first FILES
	 * path, otherwise an empty string.
	 */
	public void onChooseLocalDir(View v){
		final Intent intent = new Intent(this,LocalFolderPickerActivity.class);
		FileInfo fileInfo = getIntent().getParcelableExtra("FI");
		String fileName = "";
		if (null!=fileInfo) {
			fileName = fileInfo.getName();
		}else{
			final List<String> files = getIntent().getStringArrayListExtra("FILES");
			if(files!=null&&files.size()>0){
				String file = files.get(0);
				File sourceFile = new File(file);
				fileName = sourceFile.getName();
			}
		}
		intent.putExtra("fileName", fileName);
		startActivityForResult(intent, 1000);	
	}

	/**
	 * finish without setResult leaves the result at the Activity default, RESULT_CANCELED.
	 */
	public void onOtherAirClick(View v){
		finish();
	}

	public void doNothing(View v){
		
	}

}
