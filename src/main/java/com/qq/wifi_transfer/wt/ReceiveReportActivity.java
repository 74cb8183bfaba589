/*
 * Shows the result of a file receive: a non-selectable header with a status title and a summary of
 * file count and total size, then the received file records. updateResult reads the code, count
 * and size extras of the current intent and the record list held by WTApplication. It runs at
 * creation and again for each new intent delivered to the running activity. Tapping a record first
 * checks that its file still exists. Images then open in ViewFilesMain together with every other
 * existing image in the list, and any other file opens through LocalFile.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.api.LocalFile;
import com.qq.wifi_transfer.util.FileIcons;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.wt.adapter.ReceiveReportAdapter;
import com.qq.wifi_transfer.wt.entity.FileRecord;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * 接收报告页面
 */
public class ReceiveReportActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = ReceiveReportActivity.class.getSimpleName();
	
	private CustomTitleView titleBar;
	private ListView listView;

	private ReceiveReportAdapter adapter;
	private TextView resultTitle;
	private TextView resultSubTitle;
	
	/**
	 * Values from the last intent read by updateResult; a missing extra gives 0, which for code
	 * means success.
	 */
	private int code;
	private int count;
	private long size;
	private FileIcons fileHelper;
	private LocalFile localFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_report);
		titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
		listView = (ListView) findViewById(R.id.receive_report_list_view);
		
		//添加头部view
		View header = LayoutInflater.from(this).inflate(R.layout.receive_report_list_header, null);
		resultTitle = (TextView) header.findViewById(R.id.result_title);
		resultSubTitle = (TextView) header.findViewById(R.id.result_sub_title);
		// Marked not selectable, but it still occupies the first list positions, so onItemClick
		// must subtract the header count.
		listView.addHeaderView(header, null, false);
		listView.setOnItemClickListener(this);
		
		// 初始化ListView设置
		adapter = new ReceiveReportAdapter(this);
		listView.setAdapter(adapter);
		
		//设置标题栏点击监听
		titleBar.setOnTitleClickListener(new ReceiveReportTitleListener(this));

		// 文件操作helper
		fileHelper = FileIcons.getInstance();
		localFile = LocalFile.getInstance(WTApplication.getInstance());

		updateResult();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes getIntent in updateResult return the new extras rather
		// than the first ones.
		setIntent(intent);
		updateResult();
	}

	/** 更新数据 */
	private void updateResult() {
		Intent intent = getIntent();
		code = intent.getIntExtra("code", 0);
		count = intent.getIntExtra("count", 0);
		size = intent.getLongExtra("size", 0);
		// Codes other than -101, -100 and 0 leave the title text and icon as they were, from the
		// layout or an earlier intent.
		switch (code) {
		case -101:
			resultTitle.setText(R.string.result_title_opposite_cancel_send);
			resultTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_failed), null, null, null);
			break;
		case -100:
			resultTitle.setText(R.string.result_title_myself_cancel_receive);
			resultTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_failed), null, null, null);
			break;
		case 0:
			resultTitle.setText(R.string.result_title_receive_ok);
			resultTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_success), null, null, null);
			break;
		default:
			break;
		}
		
		// 设置简介
		resultSubTitle.setText(getString(R.string.result_sub_title, count, FileUtils.formatSize(size)));

		// 更新列表
		List<FileRecord> dataList = (List<FileRecord>) WTApplication.getInstance().getDataList();
		// A null or empty list leaves the adapter showing its previous items.
		if (dataList != null && dataList.size() > 0) {
			adapter.setItems(dataList);
			adapter.notifyDataSetChanged();
		} else {
			LoggerFactory.getLogger(TAG).warn("loadData from application OneOffBundle is empty.");
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 减去header counts
		int headerViewsCount = listView.getHeaderViewsCount();
		// With one header, a tap at position 3 maps to adapter item 2.
		int actual_position = position - headerViewsCount;
		Object item = adapter.getItem(actual_position); 
		if (item == null) {
			//文件不存在
			DeviceUtils.showToast(R.string.file_not_exist);
		} else {
			if (item instanceof FileRecord) {
				FileRecord fileRecord = (FileRecord) item;
				String fileName = fileRecord.fileName;
				String uuid = fileRecord.fileUuid;
				
				// A record lacking a name or id, or whose file no longer exists on disk, gets the
				// same toast as a missing item.
				if (fileName == null || uuid == null || !new File(fileName).exists()) {
					//边界检测
					DeviceUtils.showToast(R.string.file_not_exist);
				} else {
					String ext = FileUtils.getFileExtension(fileName);
					if (fileHelper.isImageExtension(ext)) {
						//图片预览
						viewReceivedFiles(fileRecord);
					} else {
						localFile.openFile(this, fileRecord.fileName);
					}
				}
			}
		}
	}
	
	/** 预览 */
	private void viewReceivedFiles(FileRecord fileRecord) {
		// Builds parallel path and id lists of the adapter's image records whose files exist, in
		// list order, and passes the clicked record's position within them. Items [image A,
		// document B, image C] with C clicked give paths [A, C] and index 1. If no kept record
		// matches the clicked id, the index stays 0.
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> uuids = new ArrayList<String>();
		int position = 0;
		// Counts kept images starting from -1 and is incremented before the id comparison, so the
		// first kept image is 0.
		int index = -1;//use paths as index
		for (int i = 0; i < adapter.getCount(); i++) {
			FileRecord item = (FileRecord) adapter.getItem(i);
			if (item != null) {
				String ext = FileUtils.getFileExtension(item.fileName);
				if (fileHelper.isImageExtension(ext) && new File(item.fileName).exists()) {
					index ++;
					if (fileRecord.fileUuid.equals(item.fileUuid)) {
						position = index;
					}
					paths.add(item.fileName);
					uuids.add(item.fileUuid);
				}
			}
		}
		Intent intent = new Intent(this, ViewFilesMain.class);
		intent.putStringArrayListExtra("files", paths);
		intent.putStringArrayListExtra("ids", uuids);
		intent.putExtra("index", position);
		startActivity(intent);
	}

}
