/*
 * Lets the user browse writable storage and pick a destination folder, returning it to the caller
 * as LOCAL_DIR together with the storage roots as STORAGES. The path "/V_ROOT" stands for a
 * virtual top level whose entries are the storage roots. navigateTo fills the adapter for either
 * that level or a real directory and keeps currentPath in step, while navigateUp walks back toward
 * the top level and finishes the activity from there. The title bar can open a new-folder dialog
 * whose input comes back through onButtonClick, and the confirmed folder is saved in preferences
 * so the next launch reopens it.
 */
package com.qq.wifi_transfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.wifi_transfer.adapter.FileListAdapter;
import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.util.StatusBarUtils;
import com.qq.wifi_transfer.util.StorageUtil;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.DialogParams;
import com.qq.wifi_transfer.widget.IndexCallback;
import com.qq.wifi_transfer.widget.InputDialogFragment;
import com.qq.wifi_transfer.widget.ToastBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class LocalFolderPickerActivity extends BaseFragmentActivity implements View.OnClickListener,AdapterView.OnItemClickListener,IndexCallback{
    /**
     * Absolute path of the directory on screen, or "/V_ROOT" for the virtual list of storage
     * roots; only navigateTo changes it.
     */
    private String currentPath = "/V_ROOT";
    private CustomTitleView titleView;
    private ListView listView;
    FileListAdapter adapter;
    private View emptyHolder;
    private View confirmButton,closeButton;
    private String selectedDir = "";
    private TextView saveTitleView,currentDirView;
    /**
     * Storage roots listed at the virtual top level; navigateUp treats an exact string match with
     * currentPath as a root.
     */
    private List<String> rootPaths = new ArrayList<String>();
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_local_folder);
        // Lets the window extend under the status bar, which is why the status_bar spacer view is
        // sized below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
		int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
		if (statusBarHeight!=0) {
			View statusBarView = findViewById(R.id.status_bar);
			// Compares the real status bar height with 25dp in pixels. At density 2.0 that is
			// (int)(50 + 0.5) = 50, so a reported height of 48 resizes the spacer to 48, while 50
			// keeps the layout's height.
			int pixelHeight = (int) (25 * this.getResources().getDisplayMetrics().density + 0.5f);
			if (statusBarHeight!=pixelHeight) {
				statusBarView.getLayoutParams().height = statusBarHeight;
			}
		}
        titleView = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleView.setLeftButtonText(R.string.nav_back);
        titleView.setRightButtonText(R.string.new_folder);
        listView = (ListView) findViewById(R.id.select_folder_content);
        emptyHolder = findViewById(R.id.list_empty_holder);
        confirmButton = findViewById(R.id.select_this_folder);
        closeButton = findViewById(R.id.close);
        saveTitleView = (TextView) findViewById(R.id.save_file_title);
        currentDirView = (TextView) findViewById(R.id.tv_cur_dir);
        listView.setEmptyView(emptyHolder);
        listView.setOnItemClickListener(this);
        titleView.setOnTitleClickListener(this);
        adapter = new FileListAdapter(this);
        // A footer click re-shows and refilters the adapter's entries through
        // RefreshClickListener.
        adapter.setFooterClickListener(new RefreshClickListener(this));
        // find root paths
        final String[] roots = StorageUtil.getWritableExternalPaths(this.getApplicationContext());
        if (roots != null && roots.length > 0) {
            for (String root : roots) {
                // Null or empty roots are skipped. Only when the returned array is itself null or
                // empty does the primary external storage directory become the single root.
                if(root == null || root.equals("")){
                    continue;
                }
                rootPaths.add(root);
            }
        } else {
            rootPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        // navigate to last visited directory
        prefs = this.getSharedPreferences("qqdisk.pref.main_menu", MODE_PRIVATE);
        final String last = prefs.getString("qqdisk.pref.last.select.folder", "/V_ROOT");
        final File lastFile = new File(last);
        boolean contains = false;
        for (String root : rootPaths) {
            File rootFile = new File(root);
            // This is substring containment, not a path-prefix check. A saved
            // "/storage/emulated/0/Download" contains the root "/storage/emulated/0" and is
            // reopened, while the default "/V_ROOT" or a folder under no current root falls back
            // to the virtual root.
            if (lastFile.getAbsolutePath().contains(rootFile.getAbsolutePath())) {
                contains = true;
                break;
            }
        }
		String path = contains ? last : "/V_ROOT";
		navigateTo(new File(path));

        listView.setAdapter(adapter);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        final Intent intent = this.getIntent();
        final String fileName = intent.getStringExtra("fileName");
		// When the caller supplies a fileName extra, it is shown in the "save to" heading.
		if (null != fileName) {
			saveTitleView.setText(this.getString(R.string.save_file_to, fileName));
		}
    }
    
    @Override
    public final void onIndexSelected(int index) {
        switch (index) {
            case 0:
            	// Folders can't be created at the virtual root because it is not a real directory,
            	// so a toast is shown instead of the dialog.
            	if(currentPath.equals("/V_ROOT")){
            		showToastRes(R.string.folder_cannot_create_at_root);
            		break;
            	}
            	DialogFragment newFolderDialog = InputDialogFragment.newInstance(new DialogParams()
                .setTitle(getString(R.string.new_folder))
                .setHint(getString(R.string.input_folder_name))
                .withPositiveButton()
                .withNegativeButton());
                // onButtonClick uses the tag "new_folder" to find this dialog again and dismiss
                // it.
                newFolderDialog.show(getSupportFragmentManager(), "new_folder");
                break;
            case 1:
                this.navigateUp();
                break;
            default:
                break;
        }
    }

    private void navigateTo(File file) {
		// The virtual root is recognised by its absolute path. A regular file is ignored, so
		// tapping a file entry leaves the listing unchanged.
		final boolean isRoot = file.getAbsolutePath().equals("/V_ROOT")?true:false;
		if(null==file || (file.isFile() && !isRoot)){
			return;
		}
		File[] files = null;
		if(isRoot){
			// At the virtual root, the entries are the storage roots themselves rather than a
			// directory listing.
			files = new File[rootPaths.size()];
			for(int i=0;i<rootPaths.size();i++){
				files[i]=new File(rootPaths.get(i));
			}
		}else{
    		// Only non-hidden children are listed.
    		files = file.listFiles(new NonHiddenFileFilter(this));
		}
		adapter.clear();
		adapter.loadDirectory(file.getAbsolutePath(), files);
		adapter.notifyDataSetChanged();
		// currentPath changes only after the adapter is loaded. At the virtual root the title
		// shows the root label with no back button; elsewhere it shows the folder name, the full
		// path and the back button.
		currentPath = file.getAbsolutePath();
		if(currentPath.equals("/V_ROOT")){
			titleView.setTitle(R.string.root_directory);
			currentDirView.setText(R.string.root_directory);
			titleView.setLeftButtonVisible(false);
		}else{
    		titleView.setTitle(file.getName());
    		currentDirView.setText(file.getPath());
    		titleView.setLeftButtonVisible(true);
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions at or beyond getVisibleCount are refused before getItem, so rows past the
        // visible entries never trigger navigation.
        if (position < 0 || position >= adapter.getVisibleCount()) {
			LoggerFactory.getLogger("SelectFolderActivity").info("position is invalid.postion="
					+ position + ",count=" + parent.getCount());
			return;
		}
        final FileInfo entry = (FileInfo) parent.getAdapter().getItem(position);
        if(null!=entry){
        	navigateTo(new File(entry.path));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a held Back key navigates. Because navigateUp returns true
        // on every path, Back is always consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return navigateUp();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves one level toward the virtual root and reports the key as handled. With root
     * "/storage/emulated/0": from ".../DCIM" it goes to the parent, which is the root; from the
     * root it goes to "/V_ROOT"; from "/V_ROOT" it finishes with RESULT_OK and no data.
     */
    private boolean navigateUp() {
        boolean handled = false;
        if(!currentPath.equals("/V_ROOT")){
        	boolean isRoot = false;
        	for(String root:rootPaths){
        		if(root.equals(currentPath)){
        			isRoot=true;
        			break;
        		}
        	}
        	if(isRoot){
        		navigateTo(new File("/V_ROOT"));
        		handled = true;
        	}else{
        		File file = new File(currentPath);
        		handled = true;
        		final File newPwd = file.getParentFile();
        		// A null or nonexistent parent falls back to the virtual root rather than listing
        		// a path that isn't there.
        		if (null == newPwd || !newPwd.exists()) {
        			navigateTo(new File("/V_ROOT"));
        		} else {
        			navigateTo(newPwd);
        		}
        		return handled;
        	}
        }
        if (!handled) {
            // finish going up through the history, exit the activity
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton) {
        	// The virtual root can't be returned as a destination, so confirming there only shows
        	// a toast.
        	if(currentPath.equals("/V_ROOT")){
        		new ToastBuilder(this).setTextRes(R.string.cannot_save_to_root).showWithYOffset(100);
        	}else{
				selectedDir = currentPath;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("qqdisk.pref.last.select.folder", selectedDir);
				// commit writes the preference synchronously, before the result is set and the
				// activity finishes.
				editor.commit();
				Intent data = new Intent();
				data.putExtra("LOCAL_DIR", selectedDir);
				// Passes a copy of the roots so SaveFileToActivity can find which storage the
				// chosen folder lies on.
				data.putStringArrayListExtra("STORAGES", new ArrayList<String>(rootPaths));
				setResult(RESULT_OK, data);
				finish();
        	}
        } else if (v == closeButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

	@Override
	public final boolean onButtonClick(int requestCode, Bundle bundle) {
		boolean ret = false;
		switch (requestCode) {
			// Request code 0 is treated as the new-folder input. The name must be non-empty, at
			// most 85 characters (an 86-character name is refused) and not already present in
			// currentPath. A refused name leaves the dialog open and shows a toast. An accepted
			// one dismisses the dialog, creates the folder and reloads the current directory. This
			// case always returns true.
			case 0:
			{
		        final String folderName = bundle.getString("KEY_INPUT_TEXT");
		        boolean accept = null!=folderName&&!folderName.equals("");
		        if(accept){
		        	if (folderName.length()>85) {
						String toastText = this.getResources().getString(R.string.folder_name_max_length,85);
						showToast(toastText);
						accept = false;
					}else {
		                File file = new File(currentPath,folderName);
		                if(file.exists()){
		                	String toastText = this.getResources().getString(R.string.folder_name_cannot_repeat,folderName);
		        			showToast(toastText);
		                	accept = false;
		                }
					}
		        }else{
		        	showToastRes(R.string.folder_name_cannot_null);
		        }
		        if(accept){
		        	Fragment dialog = getSupportFragmentManager().findFragmentByTag("new_folder");
		        	if(dialog instanceof DialogFragment){
		        		((DialogFragment) dialog).dismiss();
		        	}
					new File(currentPath,folderName).mkdir();
	                navigateTo(new File(currentPath));
		        }
		        ret = true;
				break;
			}
			default:
				ret = super.onButtonClick(requestCode, bundle);
				break;
		}
		return ret;
	}
}
