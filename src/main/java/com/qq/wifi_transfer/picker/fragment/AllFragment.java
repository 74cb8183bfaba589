/*
 * Browses the file system for the Files tab and lets the user toggle files for sending. Browsing
 * starts from a virtual root that lists the storage paths gathered in onCreate. currentPath holds
 * the navigation state: navigateTo lists a folder into the FileListAdapter and then stores the
 * path, and navigateUp, getSubtitle, isEmpty and handleKey all read it. onCreate must fill
 * rootPaths before onCreateView opens currentPath. The selection lives in the adapter's FileInfo
 * rows and is reported to the activity after each change.
 */
package com.qq.wifi_transfer.picker.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.api.FileInfo;
import com.qq.wifi_transfer.picker.adapter.FileListAdapter;
import com.qq.wifi_transfer.util.FileNameComparator;
import com.qq.wifi_transfer.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files tab: a browser that starts at the virtual "/V_ROOT", which lists the storage roots.
 * Folders are entered by a tap, files are selected by a tap.
 */
public final class AllFragment extends PickerFragment implements AdapterView.OnItemClickListener {
    /**
     * The field outlives the view, so onCreateView reopens the folder last shown rather than the
     * root.
     */
    private String currentPath = "/V_ROOT";
    /**
     * These are the entries shown at /V_ROOT. navigateUp also uses them to tell when the parent is
     * the virtual root rather than a real folder.
     */
    private List<String> rootPaths = new ArrayList<String>();
    private FileListAdapter adapter;

    public AllFragment() {
        super(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] roots = StorageUtil.getWritableExternalPaths(getActivity().getApplicationContext());
        // Null and empty strings from StorageUtil are skipped. If it returns null or an empty
        // array, the primary external storage directory becomes the only root.
        if (roots != null && roots.length > 0) {
            for (String root : roots) {
                if (root != null && !root.equals("")) {
                    rootPaths.add(root);
                }
            }
        } else {
            rootPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.picker_fragment_list,
                container, false);
        adapter = new FileListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        navigateTo(currentPath);
        return listView;
    }

    /**
     * Lists a folder, or the storage roots for "/V_ROOT". Hidden entries are left out.
     */
    private void navigateTo(String path) {
        File[] files;
        if (path.equals("/V_ROOT")) {
            files = new File[rootPaths.size()];
            for (int i = 0; i < rootPaths.size(); i++) {
                files[i] = new File(rootPaths.get(i));
            }
        } else {
            // listFiles returns null for an unreadable path or a non-folder, which leaves the
            // listing empty instead of failing.
            files = new File(path).listFiles();
        }
        List<FileInfo> infos = new ArrayList<FileInfo>();
        if (files != null) {
            for (File file : files) {
                if (!file.isHidden()) {
                    infos.add(new FileInfo(file));
                }
            }
        }
        Collections.sort(infos, new FileNameComparator());
        adapter.clear();
        adapter.setDirectory(path, infos);
        adapter.notifyDataSetChanged();
        // currentPath changes only after the adapter holds the new listing. notifyContentChanged
        // then lets the activity reset its title and buttons for the new folder.
        currentPath = path;
        notifyContentChanged();
    }

    /**
     * A storage root leads back to "/V_ROOT". False when already there.
     */
    private boolean navigateUp() {
        if (currentPath.equals("/V_ROOT")) {
            return false;
        }
        // A root's File parent would be a real folder, so roots go back to /V_ROOT instead.
        // Example: with root /storage/emulated/0, /storage/emulated/0/DCIM goes up to the root,
        // and from the root the next step is /V_ROOT.
        if (rootPaths.contains(currentPath)) {
            navigateTo("/V_ROOT");
        } else {
            navigateTo(new File(currentPath).getParent());
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo info = adapter.getFile(position);
        // only the ".." row has no path
        if (info.path == null) {
            navigateUp();
        } else if (info.isDir()) {
            navigateTo(info.path);
        } else {
            // The row's flag is flipped in place. getSelectedPaths reads it back, and the activity
            // receives the new selection list.
            info.selected = !info.selected;
            adapter.notifyDataSetChanged();
            notifySelectionChanged();
        }
    }

    @Override
    public boolean selectAll() {
        adapter.setAllSelected(true);
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        return true;
    }

    @Override
    public boolean deselectAll() {
        adapter.setAllSelected(false);
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
        return true;
    }

    @Override
    public String getSubtitle() {
        if (currentPath.equals("/V_ROOT")) {
            // The virtual root shows the tab's own title. Any other folder shows the last path
            // segment, e.g. DCIM for /storage/emulated/0/DCIM.
            return super.getSubtitle();
        }
        return new File(currentPath).getName();
    }

    @Override
    public boolean hasSelectableItems() {
        return adapter.hasFiles();
    }

    @Override
    public ArrayList<String> getSelectedItems() {
        return adapter.getSelectedPaths();
    }

    @Override
    public boolean isEmpty() {
        // True only at the virtual root, the one level with nothing above it.
        return currentPath.equals("/V_ROOT");
    }

    @Override
    public void refresh() {
        // Goes up one level, and does nothing at the root.
        navigateUp();
    }

    @Override
    public boolean handleKey(int keycode, KeyEvent event) {
        // Back is consumed only when there was a level to go up. At /V_ROOT this returns false and
        // the key passes on.
        return keycode == KeyEvent.KEYCODE_BACK && navigateUp();
    }
}
