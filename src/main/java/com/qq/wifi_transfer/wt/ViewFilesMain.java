/*
 * Shows the image paths passed in the starting intent in a swipeable gallery, with a title bar
 * naming the current file and an operation bar for save and delete. The activity's files and ids
 * lists run in parallel, and the same files list is handed to the gallery, so removing an entry
 * here and calling refreshPages updates the pages. Both buttons first look up the file's row in
 * the wifi_transfer_file table. Save then goes through SaveFileToActivity and ends in
 * onActivityResult with a FileSaveTask. Delete asks through an AlertDialogFragment whose button
 * comes back to onButtonClick. Each motion event the gallery reports through onEvent toggles
 * full-screen mode, which hides both bars.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.SaveFileToActivity;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.util.StatusBarUtils;
import com.qq.wifi_transfer.widget.AlertDialogBuilder;
import com.qq.wifi_transfer.widget.AlertDialogFragment;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.OnEventListener;
import com.qq.wifi_transfer.wt.db.DatabaseHelper;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;
import com.qq.wifi_transfer.wt.saveas.FileSaveTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 查看传输的文件
 */
public class ViewFilesMain extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, OnEventListener {
	private CustomTitleView titleBar;
	ViewFilesTencentGallery gallery;
	private View saveButton;
	private View deleteButton;
	private View operationBar;
	/**
	 * files and ids run in parallel: entry i of ids is the file_uuid of the path at entry i of
	 * files. Both are replaced by the intent's lists in onCreate.
	 */
	private List<String> files = new ArrayList<String>();
	private List<String> ids = null;
	/**
	 * index is the starting page from the intent. position is the last page reported by
	 * onItemSelected, and it is the entry that delete removes.
	 */
	int index = 0;
	private int position = 0;
	/**
	 * Starts true, so the viewer opens with the title and operation bars hidden.
	 */
	private boolean fullScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wt_view_files_main);

		/* 使用自定义的TitleBar */
		titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
		titleBar.setOnTitleClickListener(new ViewFilesBackListener(this));

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// A status bar height that differs from 25 dp in pixels replaces the status_bar view's
		// height. For example, density 2.0 gives 25*2+0.5=50.5, truncated to 50, so a 48-pixel bar
		// sets the view to 48. A reported height of 0 leaves the layout unchanged.
		int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
		if (statusBarHeight != 0) {
			float scale = this.getResources().getDisplayMetrics().density;
			int height = (int) (25 * scale + 0.5f);
			if (statusBarHeight != height) {
				View view = findViewById(R.id.status_bar);
				android.view.ViewGroup.LayoutParams layoutParams = view
						.getLayoutParams();
				layoutParams.height = statusBarHeight;
			}
		}

		gallery = (ViewFilesTencentGallery) findViewById(R.id.viewFilesGallery);
		saveButton = findViewById(R.id.btn_save);
		deleteButton = findViewById(R.id.btn_delete);
		operationBar = findViewById(R.id.operationBar);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		gallery.setOnItemSelectedListener(this);

		Intent intent = getIntent();
		files = intent.getStringArrayListExtra("files");
		ids = intent.getStringArrayListExtra("ids");
		index = intent.getIntExtra("index", 0);
		// The gallery keeps this same list object, which onButtonClick later edits.
		gallery.setFiles(files);
		gallery.setMotionListener(this);
		// Selecting the start index is posted to the gallery's message queue, so it runs after
		// onCreate returns rather than during setup.
		gallery.post(new ViewFilesPositionRunnable(this));

		setFullScreen(fullScreen);
	}

	@Override
	public void onClick(View view) {
		// 获取当前文件的路径以及元数据
		TransferFileInfo fileInfo = null;
		final int currentIndex = gallery.getCurrentIndex();
		final String filePath = files.get(currentIndex);
		if (filePath != null) {
			String file_uuid = ids.get(currentIndex);
			// Aliasing file_uuid as _id lets the selection _id=? match on file_uuid. Only
			// file_path and transfer_type are read back.
			String[] projection = { "file_uuid as _id",
					"transfer_type",
					"mime_type",
					"file_name",
					"finish_time",
					"file_path" };
			String selection = "_id=?";
			String[] selectionArgs = new String[] { file_uuid };
			String sortOrder = "finish_time DESC, uin ASC";
			Cursor cursor = null;
			SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
			cursor = db.query("wifi_transfer_file", projection,
					selection, selectionArgs, null, null, sortOrder);

			// With no matching row, fileInfo stays null and the click does nothing, not even the
			// file-missing toast.
			if (cursor != null && cursor.moveToFirst()) {
				final int INDEX_FILE_PATH = cursor
						.getColumnIndex("file_path");
				final int INDEX_TRANSFER_TYPE = cursor
						.getColumnIndex("transfer_type");
				String file_path = cursor.getString(INDEX_FILE_PATH);
				int transferType = cursor.getInt(INDEX_TRANSFER_TYPE);
				cursor.close();
				db.close();

				fileInfo = new TransferFileInfo();
				fileInfo.filePath = file_path;
				fileInfo.transferType = transferType;
			} else {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		if (fileInfo != null) {
			final int transferType = fileInfo.transferType;
			// The existence check and the saved path use the path from the intent list, not the
			// file_path column read above.
			if (filePath != null && new File(filePath).exists()) {
				if (view == saveButton) {
					StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_SAVE_ON_PIC_BROWSE);
					ArrayList<String> files = new ArrayList<String>();
					files.add(filePath);

					if (files.size() > 0) {
						Intent intent = new Intent(this,
								SaveFileToActivity.class);
						intent.putStringArrayListExtra("FILES",
								files);
						intent.putExtra("ORIENTION_SOENSOR", true);
						// Request code 7 is matched in onActivityResult, which starts the save
						// once the target folder comes back.
						startActivityForResult(intent, 7);
					}
				} else if (view == deleteButton) {
					StatisticsReportHelper.getInstance(this).insertStatistics(StatisticsConstants.CLICK_DEL_ON_PIC_BROWSE);
					final String file_uuid = ids.get(currentIndex);

					// These extras travel with the dialog and return in onButtonClick, where
					// positive id 0 deletes and negative id 1 falls through to the base class.
					Bundle resultExtras = new Bundle();
					resultExtras.putString("file_path", filePath);
					resultExtras.putString("file_uuid", file_uuid);
					resultExtras.putInt("transfer_type", transferType);
					AlertDialogBuilder builder = new AlertDialogBuilder()
							.setTitle(getString(R.string.delete_file))
							.setMessage(getString(R.string.delete_file_confirm))
							.setPositiveId(0).setNegativeId(1)
							.setExtras(resultExtras);
					AlertDialogFragment dialog = AlertDialogFragment
							.newInstance(builder);
					dialog.show(getSupportFragmentManager(), "delete_file");
				}
			} else {
				DeviceUtils.showToast(R.string.file_not_exist);
			}
		}
	}

	@Override
	public final boolean onButtonClick(int which, Bundle resultExtras) {
		boolean handled = true;
		switch (which) {
		case 0: {
			// 确认删除文件
			final String file_path = resultExtras.getString("file_path");
			final String file_uuid = resultExtras.getString("file_uuid");
			final int transferType = resultExtras.getInt("transfer_type");

			// Only transfer_type 1 removes the file from storage. For other types, the entry
			// leaves the list and the table but the file stays on disk.
			if (transferType == 1) {
				File file = new File(file_path);
				if (file.exists()) {
					file.delete();
				}
			}
			// Removes at position, the last page reported by onItemSelected, so the entry removed
			// is the one the gallery last selected. refreshPages then rebuilds the pages from the
			// shared list.
			files.remove(position);
			ids.remove(position);
			gallery.refreshPages();
			// Finishing here does not stop the method: the row is still deleted and the dialog is
			// still dismissed.
			if (gallery.getCount() <= 0) {
				finish();
			}

			SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();
			db.delete("wifi_transfer_file",
					"file_uuid=?",
					new String[] { file_uuid });
			db.close();

			updateTitle();

			// The dialog is found by the delete_file tag it was shown with.
			Fragment fragment = getSupportFragmentManager()
					.findFragmentByTag("delete_file");
			if (fragment instanceof DialogFragment) {
				DialogFragment dialogFragment = (DialogFragment) fragment;
				dialogFragment.dismiss();
			}

			if (files.size() <= 0) { // 没有文件返回上一页
				finish();
			}

			break;
		}
		default:
			handled = super.onButtonClick(which, resultExtras);
		}

		return handled;
	}

	private void updateTitle() {
		// 设置图片名称
		if (files.size() > 0) {
			final int currentIndex = gallery.getCurrentIndex();
			// The bounds check stops a stale gallery index from throwing after a removal.
			if (currentIndex >= 0 && currentIndex < files.size()) {
				final String filePath = files.get(currentIndex);
				File file = new File(filePath);
				titleBar.setTitle(file.getName());
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		this.position = position;
		updateTitle();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onEvent() {
		// Each event flips the mode; for example, the first event after opening shows the bars.
		fullScreen = !fullScreen;
		setFullScreen(fullScreen);
	}

	// 全屏时隐藏标题栏和操作栏
	private void setFullScreen(boolean full) {
		if (full) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleBar.setVisibility(View.INVISIBLE);
			operationBar.setVisibility(View.INVISIBLE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			titleBar.setVisibility(View.VISIBLE);
			operationBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 7
				&& resultCode == RESULT_OK) {
			// Both extras must be present; otherwise nothing is saved and only a warning is
			// logged.
			String destDir = data
					.getStringExtra("LOCAL_DIR");
			ArrayList<String> files = data
					.getStringArrayListExtra("FILES");
			boolean canExecuteSaveTask = destDir != null && files != null;
			if (canExecuteSaveTask) {
				FileSaveTask task = new FileSaveTask(this, destDir);
				task.startSave(files);
			} else {
				LoggerFactory.getLogger("ViewFilesMain").warn("save file fail,destDir or files is null.");
			}
		}
	}
}
