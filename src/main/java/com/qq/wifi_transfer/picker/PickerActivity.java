/*
 * Hosts four picker tabs (images, videos, all files, inbox) in a ViewPager with a sliding tab
 * strip, and returns the chosen items to the caller. On start it reopens the tab saved in default
 * preferences and may switch the image tab into album mode from the recent-gallery preferences.
 * Pages report back through the listener interfaces, which keep the title bar, the select-all
 * label and the OK button in step with the current page. OK confirms the page's selection,
 * restores the device captured at start, saves the tab id and finishes with the items as an extra.
 */
package com.qq.wifi_transfer.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.qq.wifi_transfer.BaseFragmentActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.statistics.StatisticsConstants;
import com.qq.wifi_transfer.statistics.StatisticsReportHelper;
import com.qq.wifi_transfer.util.MediaFileUtils;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.IndexCallback;
import com.qq.wifi_transfer.widget.ToastBuilder;
import com.qq.wifi_transfer.widget.viewpager.extensions.PagerSlidingTabStrip;
import com.qq.wifi_transfer.wt.device.ShareFileManager;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class PickerActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, TabProvider,
        OnDataChangedListener, OnTitleRefreshListener,
        OnContentChangedListener, OnSelectionChangedListener,
        IndexCallback {
    private CustomTitleView titleView;
    private Button cancelButton;
    private Button okButton;

    /**
     * The tab that every toolbar action targets; it changes only through selectTab.
     */
    private PickerTab currentTab;
    /**
     * Keys 0 to 3 are both pager positions and tab ids, except that the image tab reports id 100
     * in album mode.
     */
    private SparseArray<PickerTab> tabs;
    private PickerPagerAdapter adapter;
    private List<String> tabTitles;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    
    /**
     * Mirrors the right button label; it is cleared whenever the tab, the data or the page content
     * changes.
     */
    private boolean selectAll = false;
    private SharedPreferences preferences = null;
    
    private Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);

        // The order must match the keys of tabs, because the adapter looks up page titles by
        // position.
        tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.picker_tab_image));
        tabTitles.add(getString(R.string.picker_tab_video));
        tabTitles.add(getString(R.string.picker_tab_all));
        tabTitles.add(getString(R.string.picker_tab_inbox));

        tabs = new SparseArray<PickerTab>();
        tabs.put(0, new ImageTab());
        tabs.put(1, new VideoTab());
        tabs.put(2, new AllTab());
        tabs.put(3, new InboxTab());

        viewPager = (ViewPager) findViewById(R.id.picker_viewpager);
        titleView = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleView.setLeftButtonVisible(false);
        titleView.setLeftButtonText(R.string.nav_up);
        cancelButton = (Button) findViewById(R.id.picker_operation_cancel);
        okButton = (Button) findViewById(R.id.picker_operation_ok);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagertab);

        // The adapter gets the ViewPager so it can rebuild the fragment tags that
        // FragmentPagerAdapter uses.
        adapter = new PickerPagerAdapter(getSupportFragmentManager(), tabs,
                viewPager, tabTitles);
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        titleView.setOnTitleClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // OK stays disabled until a page reports at least one selected item.
        okButton.setEnabled(false);
        if (selectAll) {
            titleView.setRightButtonText(R.string.un_select_all);
        } else {
            titleView.setRightButtonText(R.string.select_all);
        }

        PickerTab videoTab = tabs.get(1);
        Bundle videoTabBundle = new Bundle();
        videoTabBundle.putString("MediaType", "media_type_video");
        videoTab.setArguments(videoTabBundle);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0, the image tab, when no tab has been saved yet.
        int savedTabId = preferences.getInt(
                "key_last_remenber_picker_tab", 0);
        int tabId = savedTabId;
        // 100 is the image tab showing a recent album; it lives on page 0
        if(savedTabId == 100) {
            tabId = 0;
        }
        // selectTab has to run before the title is set, because currentTab is null until this
        // call.
        selectTab(tabId);
        titleView.setTitle(currentTab.getTitle(this));
        // The tab id doubles as the pager position here, since 100 was already mapped to 0.
        viewPager.setCurrentItem(tabId);
        
        if (savedTabId == 100) {
            // recent galleries mode
            SharedPreferences recentPreferences = getSharedPreferences(
                    "last_gallerys", Context.MODE_PRIVATE);
            // -1 means no recent album is saved; a saved album is also used only if it still
            // exists in the media store.
            long albumId = recentPreferences.getLong(
                    "PREF_KEY_LAST_GALLERY_ID", -1);
            String albumName = recentPreferences.getString(
                    "PREF_KEY_LAST_GALLERY_NAME", "");
            if(albumId != -1 && MediaFileUtils.isAlbumExists(
                    getContentResolver(), albumId)) {
                List<String> ids = new ArrayList<String>();
                ids.add(String.valueOf(albumId));
                Bundle recentBundle = new Bundle();
                // The cast holds because ids was created as an ArrayList.
                recentBundle.putStringArrayList("BUCKET_ID", (ArrayList<String>) ids);
                recentBundle.putString("BUCKET_NAME", albumName);
                recentBundle.putString("MediaType", "media_type_photo");
                PickerTab imageTab = tabs.get(0);
                imageTab.setArguments(recentBundle);
                // Type 1 makes ImageTab report id 100 and create an AlbumFragment instead of an
                // ImageFragment.
                imageTab.setType(1);

                // onDataChanged calls notifyDataSetChanged, and the adapter marks image and album
                // fragments POSITION_NONE, so page 0 is rebuilt as the album.
                onDataChanged();
                // refreshTitleBar inside onDataChanged hides the left button while the page is not
                // yet created, so it is shown again here.
                titleView.setLeftButtonVisible(true);
            } 
        }
        
        // Captured now so that OK can put the same device back on ShareFileManager.
        this.device = ShareFileManager.getInstance().getDevice();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after finish so that it replaces the default transition.
        overridePendingTransition(R.anim.stayawy, R.anim.push_down);
    }

    /**
     * The outgoing page's selection is cleared first, so only the page being switched to can hold
     * selected items when OK is pressed.
     */
    private void selectTab(int tabId) {
        if (currentTab != null) {
            PickerPage page = currentTab.getPage();
            if (page != null) {
                page.deselectAll();
            }
        }
        currentTab = tabs.get(tabId);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (v == okButton) {
            List<?> selectedItems = currentTab.getPage().getSelectedItems();
            if (selectedItems.size() <= 0) {
                ToastBuilder toast = null;
                // The empty-selection message depends on the tab id: album mode (100) shares the
                // photo message, ids 2 and 3 share the file message, and any other id shows
                // nothing.
                switch (currentTab.getTabId()) {
                    case 0:
                    case 100:
                        toast = new ToastBuilder(this).setText(
                                getString(R.string.choose_no_photos_text));
                        break;
                    case 1:
                        toast = new ToastBuilder(this).setText(
                                getString(R.string.choose_no_video_text));
                        break;
                    case 2:
                        toast = new ToastBuilder(this).setText(
                                getString(R.string.choose_no_files_text));
                        break;
                    case 3:
                        toast = new ToastBuilder(this).setText(
                                getString(R.string.choose_no_files_text));
                        break;
                    default:
                        break;
                }
                if (toast != null){
                    toast.show();
                }
            } else {
                // The page confirms before the result is built from the list that was read above.
                currentTab.getPage().confirmSelection();
                // restore the device captured in onCreate
                ShareFileManager.getInstance().setDevice(this.device);
                Intent resultIntent = new Intent().putExtra(
                        "INTENT_EXTRA_PICKER", (ArrayList<?>) selectedItems);
                setResult(Activity.RESULT_OK, resultIntent);
                // Album mode saves 100 here, which onCreate maps back to page 0 plus album
                // restore; commit writes synchronously before finish.
                preferences.edit().putInt(
                        "key_last_remenber_picker_tab",
                        currentTab.getTabId()).commit();
                finish();
            }
        }
    }
    
    /**
     * Index 0 toggles select-all on the current page and index 1 asks the page to refresh; other
     * indexes are ignored.
     */
    @Override
    public final void onIndexSelected(int index) {
        switch (index) {
        case 0:
            // user click select all/deselect all
            PickerPage page = null;
            boolean resultOfSelect = false;
            // The flag and label change only when the page reports success, so a page with nothing
            // to select leaves the label as it was.
            if (selectAll) {
                page = currentTab.getPage();
                resultOfSelect = page.deselectAll();
                if (resultOfSelect) {
                    selectAll = false;
                    titleView.setRightButtonText(R.string.select_all);
                }
            } else {
                page = currentTab.getPage();
                resultOfSelect = page.selectAll();
                if (resultOfSelect) {
                    selectAll = true;
                    titleView.setRightButtonText(R.string.un_select_all);
                }
            }
            break;
        case 1:
            currentTab.getPage().refresh();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager position is used directly as the tab key.
        selectTab(position);
        // reset select all button.
        currentTab.getPage();
        selectAll = false;
        if (selectAll) {
            titleView.setRightButtonText(R.string.un_select_all);
        } else {
            titleView.setRightButtonText(R.string.select_all);
        }

        updateOkButton();
        refreshTitleBar();
        
        // Positions outside 0 to 3 report statistics id 0; a report is inserted for every page
        // change.
        int statisticsId = 0;
        switch (position) {
            case 0:
                statisticsId = StatisticsConstants.CLICK_IMAGE_TAB;
                break;
            case 1:
                statisticsId = StatisticsConstants.CLICK_VIDEO_TAB;
                break;
            case 2:
                statisticsId = StatisticsConstants.CLICK_DISK_FILE_TAB;
                break;
            case 3:
                statisticsId = StatisticsConstants.CLICK_INBOX_TAB;
                break;
        }
        StatisticsReportHelper.getInstance(PickerActivity.this)
                .insertStatistics(statisticsId);
    }
    
    /**
     * The left button is hidden when there is no page or the page is empty, the right button
     * follows hasSelectableItems, and the page subtitle replaces the title set in onCreate.
     */
    private void refreshTitleBar() {
        PickerPage page = currentTab.getPage();
        if (page == null) {
            titleView.setLeftButtonVisible(false);
        } else {
            titleView.setRightButtonVisible(page.hasSelectableItems());
            if (page.isEmpty()) {
                titleView.setLeftButtonVisible(false);
            } else {
                titleView.setLeftButtonVisible(true);
            }
            String title = page.getSubtitle();
            titleView.setTitle(title);
        }
    }

    /**
     * Runs the title refresh first, then resets select-all, then updates the OK state and its
     * count text from the current page's selection.
     */
    @Override
    public final void onPageContentChanged() {
        refreshTitleBar();
        selectAll = false;
        if (selectAll) {
            titleView.setRightButtonText(R.string.un_select_all);
        } else {
            titleView.setRightButtonText(R.string.select_all);
        }

        updateOkButton();
        updateOkText(currentTab.getPage().getSelectedItems());
    }

    /**
     * The current page gets the key first; the activity's default handling runs only when the page
     * does not consume it.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = currentTab.getPage().handleKey(keyCode, event);
        if (!handled) {
            return super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * notifyDataSetChanged runs first, so page 0 is rebuilt for the image tab's current type
     * before the buttons are recomputed.
     */
    @Override
    public final void onDataChanged() {
        adapter.notifyDataSetChanged();
        if (currentTab.getType() == 0) {
            titleView.setLeftButtonVisible(false);
        } else {
            titleView.setLeftButtonVisible(true);
            currentTab.getPage();
        }

        selectAll = false;
        if (selectAll) {
            titleView.setRightButtonText(R.string.un_select_all);
        } else {
            titleView.setRightButtonText(R.string.select_all);
        }

        updateOkButton();
        // A page that does not exist yet gives a null list, which updateOkText shows as no count.
        updateOkText(currentTab.getPage() != null ? currentTab.getPage()
                .getSelectedItems() : null);
        refreshTitleBar();
    }

    /**
     * Updates only the right button's visibility and leaves the title and the left button
     * untouched.
     */
    @Override
    public final void refreshTitle() {
        PickerPage page = currentTab.getPage();
        if (page != null) {
            titleView.setRightButtonVisible(page.hasSelectableItems());
        }
    }

    /**
     * A null or empty selection disables OK, as does a missing page.
     */
    private void updateOkButton() {
        if (currentTab.getPage() == null) {
            okButton.setEnabled(false);
        } else {
            List<?> selectedItems = currentTab.getPage().getSelectedItems();
            if (selectedItems == null || selectedItems.size() == 0) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    }

    /**
     * For example, three selected items produce "(3)", which is formatted into picker_ok_btn_text;
     * a null or empty list passes an empty string.
     */
    private void updateOkText(List<?> selectedItems) {
        if (selectedItems != null && selectedItems.size() > 0) {
            String subString = "(" + selectedItems.size() + ")";
            okButton.setText(getString(R.string.picker_ok_btn_text, subString));
        } else {
            okButton.setText(getString(R.string.picker_ok_btn_text, ""));
        }
    }

    @Override
    public final void onSelectionChanged(List<?> selectedItems) {
        updateOkText(selectedItems);
        updateOkButton();
        refreshTitleBar();
        // Only an empty, non-null list resets select-all; a null list leaves the flag as it is.
        if (selectedItems != null && selectedItems.size() == 0) {
            selectAll = false;
            if (selectAll) {
                titleView.setRightButtonText(R.string.un_select_all);
            } else {
                titleView.setRightButtonText(R.string.select_all);
            }
        }
    }

    /**
     * Serves TabProvider by looking up the tab by pager position.
     */
    @Override
    public final PickerTab getTab(int tabIndex) {
        return tabs.get(tabIndex);
    }
}
