/*
 * Lists received files from DbManager in a ListView, with a header showing transfer totals. An
 * edit mode lets the user select files to save elsewhere or to delete. Selection state lives in an
 * InboxSelectionTitleUpdater, and the static helpers act on an InboxMain passed in through its
 * package-visible fields. Entering edit mode shows the edit title bar and slides in the bottom
 * bar; onAnimationEnd then adds a bottom margin to the list. exitEditMode removes the margin,
 * hides both bars and clears the selection. Saving goes through SaveFileToActivity (request 7) and
 * FileSaveTask, and deleting goes through a confirmation dialog whose positive id 0 reaches
 * onButtonClick.
 */
package com.qq.wifi_transfer.wt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.SaveFileToActivity;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.FileUtils;
import com.qq.wifi_transfer.widget.AlertDialogBuilder;
import com.qq.wifi_transfer.widget.AlertDialogFragment;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.wt.adapter.InboxFileAdapter;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.device.InboxManager;
import com.qq.wifi_transfer.wt.entity.TransferFileInfo;
import com.qq.wifi_transfer.wt.saveas.FileSaveTask;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * InboxMain.java
 * 
 */
public class InboxMain extends BaseFragmentActivity
        implements
            Animation.AnimationListener,
            AdapterView.OnItemClickListener {

    /** File selection manager */
    InboxManager selectionManager;

    /** Title bar in normal mode */
    CustomTitleView normalTitleBar;

    /** Title bar in edit mode */
    CustomTitleView editTitleBar;

    /** The bottom action bar */
    View bottomBar;

    /** Save button */
    View saveButton;

    /** Delete button */
    View deleteButton;

    /** Header showing the transfer totals */
    private TextView transferInfoHeader;

    /** File list */
    private ListView fileList;

    /** File adapter */
    InboxFileAdapter fileAdapter;

    /** Empty view */
    private View emptyView;

    /** The height of the bottom bar */
    private int bottomBarHeight;

    /** Edit file mode or not */
    boolean editMode = false;

    /** Switches the right button of the edit title bar between select all and unselect all */
    static void updateSelectAllButton(InboxMain main, boolean allSelected) {
        if (allSelected) {
            main.editTitleBar.setRightButtonText(R.string.un_select_all);
        } else {
            main.editTitleBar.setRightButtonText(R.string.select_all);
        }
    }

    /** Enter editing mode and show the bottom action bar */
    static void enterEditMode(InboxMain main) {
        // editMode makes repeated calls do nothing, and it also decides what an item click and the
        // Back key do.
        if (!main.editMode) {
            List<TransferFileInfo> files = DbManager.getInstance().getTransferFileInfoList();
            main.fileAdapter.setFiles(files);
            main.editMode = true;
            main.editTitleBar.setVisibility(View.VISIBLE);
            // Save and delete are enabled only when the database list is non-empty.
            if (DbManager.getInstance().getTransferFileInfoList().size() == 0) {
                main.saveButton.setEnabled(false);
                main.deleteButton.setEnabled(false);
            } else {
                main.saveButton.setEnabled(true);
                main.deleteButton.setEnabled(true);
            }
            // This activity is the listener, so onAnimationEnd applies the bottom margin after the
            // bar has slid in; exitEditMode sets no listener on its exit animation.
            Animation animation = AnimationUtils.loadAnimation(main,
                    R.anim.bottom_bar_enter);
            animation.setAnimationListener(main);
            main.bottomBar.startAnimation(animation);
            main.bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /** Let the user choose a directory for the selected files */
    static void saveSelectedFiles(InboxMain main) {
        // With nothing selected, only a toast appears. Otherwise the selected paths go to
        // SaveFileToActivity under FILES, and the chosen directory comes back in onActivityResult
        // for request 7.
        if (main.selectionManager.getSelectedCount() == 0) {
            new ToastBuilder(main).setText(
                    main.getString(R.string.select_file_reminder)).showOnUiThread();
        } else {
            ArrayList<String> files = main.selectionManager.getSelectedPaths();
            // A non-zero selected count with an empty path list starts nothing.
            if (files.size() > 0) {
                Intent intent = new Intent(main, SaveFileToActivity.class);
                intent.putStringArrayListExtra("FILES", files);
                intent.putExtra("ORIENTION_SOENSOR", true);
                main.startActivityForResult(intent, 7);
            }
        }
    }

    /** Ask the user to confirm deleting the selected files */
    static void confirmDeleteSelected(InboxMain main) {
        if (main.selectionManager.getSelectedCount() == 0) {
            new ToastBuilder(main).setText(
                    main.getString(R.string.select_file_reminder)).showOnUiThread();
        } else {
            // The dialog is tagged delete_files so onButtonClick can find and dismiss it. Positive
            // id 0 triggers the deletion there, while id 1 falls through to the base class.
            AlertDialogFragment.newInstance(new AlertDialogBuilder()
                    .setTitle(main.getString(R.string.delete_file))
                    .setMessage(main.getString(R.string.delete_file_confirm))
                    .setPositiveId(0).setNegativeId(1))
                    .show(main.getSupportFragmentManager(), "delete_files");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        // Initialize the title bar
        normalTitleBar = (CustomTitleView) findViewById(R.id.title_bar_normal);
        editTitleBar = (CustomTitleView) findViewById(R.id.title_bar_edit);

        normalTitleBar.setOnTitleClickListener(new InboxTitleListener(this));
        editTitleBar.setOnTitleClickListener(new InboxEditTitleListener(this));

        bottomBar = findViewById(R.id.bottom_bar);
        saveButton = findViewById(R.id.save_button);
        deleteButton = findViewById(R.id.delete_button);

        saveButton.setOnClickListener(new InboxSaveClickListener(this));
        deleteButton.setOnClickListener(new InboxDeleteClickListener(
                this));

        // Inflated without a parent and added as non-selectable, so the header takes list position
        // 0 and shifts item positions by one.
        transferInfoHeader = (TextView) LayoutInflater.from(this).inflate(
                R.layout.activity_inbox_header, null);
        emptyView = findViewById(R.id.list_empty);
        fileList = (ListView) findViewById(R.id.inbox_file_list);
        fileList.setEmptyView(emptyView);
        fileList.addHeaderView(transferInfoHeader, null, false);
        fileList.setOnItemClickListener(this);

        // Used as the list's bottom margin while the bottom bar is shown, so the list ends above
        // the bar.
        bottomBarHeight = getResources().getDimensionPixelSize(
                R.dimen.wt_history_bottom_bar_height);

        // The manager gets its adapter later, from refreshFileList on each resume.
        selectionManager = new InboxSelectionTitleUpdater(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshFileList();
        int successCount = PreferenceManager.getDefaultSharedPreferences(
                WTApplication.getContext()).getInt(
                        "transfer_total_count", 0);
        long totalSize = PreferenceManager.getDefaultSharedPreferences(
                WTApplication.getContext()).getLong(
                        "transfer_total_size", 0);
        // The header is shown when either total is positive, e.g. count 0 with size 10 still shows
        // it. When both are zero it is hidden with GONE.
        if (successCount > 0 || totalSize > 0) {
            transferInfoHeader.setText(getString(
                    R.string.inbox_transfer_info, successCount,
                    FileUtils.formatSize(totalSize)));
            transferInfoHeader.setVisibility(View.VISIBLE);
        } else {
            transferInfoHeader.setVisibility(View.GONE);
        }
    }

    /** Reload the file list */
    public final void refreshFileList() {
        // The first call creates the adapter, attaches an InboxDataObserver and sets it on the
        // list; later calls replace its files. On an exception the error is logged, and the
        // previous adapter (null on the first call) is still passed to selectionManager.
        try {
            List<TransferFileInfo> files = DbManager.getInstance()
                    .getTransferFileInfoList();
            if (fileAdapter == null) {
                fileAdapter = new InboxFileAdapter(this, files);
                fileAdapter.registerDataSetObserver(new InboxDataObserver(
                        this));
                fileList.setAdapter(fileAdapter);
            } else {
                fileAdapter.setFiles(files);
            }
            fileAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LoggerFactory.getLogger("InboxActivity")
                    .warn(Log.getStackTraceString(e));
        }
        selectionManager.setAdapter(fileAdapter);
    }

    /** Exit editing mode */
    final void exitEditMode() {
        if (editMode) {
            editMode = false;
            editTitleBar.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.bottom_bar_exit);
            bottomBar.startAnimation(animation);
            bottomBar.setVisibility(View.GONE);
            // Clears the bottom margin added by onAnimationEnd so the list fills the space the bar
            // used.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fileList
                    .getLayoutParams();
            if (null != params) {
                params.setMargins(0, 0, 0, 0);
                fileList.requestLayout();
            }
            // The selection is cleared and the select-all label restored, so the next edit session
            // starts empty.
            selectionManager.deselectAll();
            editTitleBar.setRightButtonText(R.string.select_all);
        }
    }

    /** Whether the mode editor or not */
    public final boolean isEditMode() {
        return editMode;
    }

    // === Implement OnItemClickListener interface ===
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions include the header, so subtracting the header count gives adapter indexes.
        // With one header, position 1 becomes 0, and the header itself gives -1 and is ignored.
        int realPosition = position - fileList.getHeaderViewsCount();
        if (realPosition >= 0 && realPosition < fileAdapter.getCount()) {
            if (editMode) {
                selectionManager.toggleItem(realPosition);
                // When the last selected item is toggled off, the title button goes back to select
                // all.
                if (selectionManager.getSelectedCount() == 0) {
                    editTitleBar.setRightButtonText(R.string.select_all);
                }
            } else {
                selectionManager.openItem(realPosition);
            }
        }
    }

    // === Overwrite the Activity class related method begin ===
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In edit mode, Back only leaves edit mode and returns false without calling super, so the
        // activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode) {
            exitEditMode();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (7 == requestCode
                && Activity.RESULT_OK == resultCode) {
            String destDir = data
                    .getStringExtra("LOCAL_DIR");
            ArrayList<String> files = data.getStringArrayListExtra("FILES");
            // FileSaveTask starts only when both the directory and the file list are present;
            // otherwise a warning is logged.
            if (destDir != null && files != null) {
                FileSaveTask saveTask = new FileSaveTask(this, destDir);
                saveTask.startSave(files);
            } else {
                LoggerFactory.getLogger("InboxActivity").warn(
                        "save file fail,destDir or files is null.");
            }
        }
    }

    // === Implement the related methods for animation ===
    @Override
    public void onAnimationStart(Animation animation) {
        // nothing to do
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when the enter animation set in enterEditMode ends, so the list shrinks only after
        // the bar has slid in.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fileList
                .getLayoutParams();
        if (null != params) {
            params.setMargins(0, 0, 0, bottomBarHeight);
            fileList.requestLayout();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing to do
    }

    public void doNothing(View view) {
        // nothing done here
    }

    /** Implement the parent class button click operation */
    @Override
    public final boolean onButtonClick(int buttonId, Bundle extraData) {
        // Id 0 is the delete dialog's positive button: it deletes the selection, leaves edit mode
        // and dismisses the dialog found by its delete_files tag. Any other id goes to the base
        // class.
        switch (buttonId) {
            case 0 :
                selectionManager.deleteSelected();
                exitEditMode();

                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag("delete_files");
                if (fragment instanceof DialogFragment) {
                    DialogFragment dialogFragment = (DialogFragment) fragment;
                    dialogFragment.dismiss();
                }
                return true;
            default :
                return super.onButtonClick(buttonId, extraData);
        }
    }
}
