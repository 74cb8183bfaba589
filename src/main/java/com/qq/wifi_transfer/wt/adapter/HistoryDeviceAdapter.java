/*
 * Backs the list of history devices. refresh copies DbManager's history list into devices and
 * posts REFRESH_LIST to its DeviceRefreshHandler, which then calls notifyDataSetChanged.
 * removeDevice drops one device by UDN from the local list, deletes it through DeviceManager,
 * posts the same message and shows a toast. Each row's remove button gets a RemoveClickListener
 * bound to that row's position, and the listener forwards the device's UDN to the callback set
 * with setRemoveListener.
 */
package com.qq.wifi_transfer.wt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.db.DbManager;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.LoggerFactory;

public class HistoryDeviceAdapter extends BaseAdapter {

    /**
     * Logger name, also used by RemoveClickListener.
     */
    static final String TAG = HistoryDeviceAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private DeviceRefreshHandler handler;

    /**
     * Package-private so that RemoveClickListener can read a device by position; getItem indexes
     * into it directly.
     */
    List<DeviceInfo> devices;

    public HistoryDeviceAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        devices = new ArrayList<DeviceInfo>();
        handler = new DeviceRefreshHandler(this);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike DeviceListAdapter, an out-of-range position throws IndexOutOfBoundsException
        // instead of returning null.
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;

        if (convertView == null) {
            // The row is inflated against parent without attaching to it, so its layout parameters
            // come from parent.
            convertView = inflater.inflate(R.layout.history_device_item, parent, false);

            holder = new HistoryViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.history_device_item_name);
            holder.logo = (ImageView) convertView.findViewById(R.id.history_device_item_logo);
            holder.button = convertView.findViewById(R.id.history_device_item_btn);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        DeviceInfo device = (DeviceInfo) getItem(position);
        // A null element is logged, and the view is returned without binding any data.
        if (device == null) {
            LoggerFactory.getLogger(TAG).warn("getItem() is empty position:" + position);
        } else {
            holder.name.setText(device.getName());

            // The logo starts as the Android icon, and types 1 and 501 keep it; any type not
            // listed gets 0 as its resource id.
            int logoId = R.drawable.icon_android;
            switch (device.getType()) {
                case 1:
                case 501:
                    break;
                case 2:
                    logoId = R.drawable.icon_apple;
                    break;
                case 3:
                    logoId = R.drawable.icon_apple;
                    break;
                case 4:
                    logoId = R.drawable.icon_windows;
                    break;
                case 502:
                    logoId = R.drawable.icon_apple;
                    break;
                case 503:
                    logoId = R.drawable.icon_windows;
                    break;
                case 1001:
                    logoId = R.drawable.icon_windows;
                    break;
                case 1002:
                    logoId = R.drawable.icon_windows;
                    break;
                case 1003:
                    logoId = R.drawable.icon_windows;
                    break;
                default:
                    logoId = 0;
                    break;
            }
            holder.logo.setImageResource(logoId);

            int logBgId;
            // The background is chosen apart from the logo. For example, type 1002 gets the
            // Windows logo but the light blue background, and unlisted types get green.
            switch (device.getType()) {
                case 1:
                case 501:
                    logBgId = R.drawable.icon_red_bg;
                    break;
                case 2:
                case 3:
                case 502:
                case 1002:
                    logBgId = R.drawable.icon_lightblue_bg;
                    break;
                case 4:
                case 503:
                case 1001:
                case 1003:
                    logBgId = R.drawable.icon_green_bg;
                    break;
                default:
                    logBgId = R.drawable.icon_green_bg;
                    break;
            }
            holder.logo.setBackgroundResource(logBgId);
            // A new listener is set at each bind, so a recycled row's button is tied to the
            // position it shows now.
            holder.button.setOnClickListener(new RemoveClickListener(this, position));

            // The last row gets the bottom-cell background and every other row gets the
            // middle-cell one.
            if (position == getCount() - 1) {
                convertView.setBackgroundResource(R.drawable.setup_cell_bg_down_selector);
            } else {
                convertView.setBackgroundResource(R.drawable.setup_cell_bg_mid_selector);
            }
        }

        return convertView;
    }

    /**
     * The redraw is posted only when the database returns a list; a null list leaves the current
     * rows and triggers no redraw.
     */
    public final void refresh() {
        DbManager mgr = DbManager.getInstance();
        List<DeviceInfo> list = mgr.getDeviceHistoryList();
        if (list != null) {
            devices.clear();
            devices.addAll(list);
            handler.sendEmptyMessage(DeviceRefreshHandler.REFRESH_LIST);
        }
    }

    public final void removeDevice(String dUdn) {
        if (dUdn == null || dUdn.isEmpty()) {
            LoggerFactory.getLogger(TAG).warn("removeDevice: udn null");
            return;
        }

        // Only the first device whose UDN matches is removed, then the loop stops. With no match
        // the local list is unchanged, but the history delete below still runs.
        final Iterator<DeviceInfo> iterator = devices.iterator();
        while (iterator.hasNext()) {
            final DeviceInfo d = iterator.next();
            if (dUdn.equals(d.getUdn())) {
                iterator.remove();
                break;
            }
        }

        // The redraw and the toast happen whatever the result; success only picks which toast text
        // is shown.
        boolean success = DeviceManager.getInstance().deleteFromHistory(dUdn);
        handler.sendEmptyMessage(DeviceRefreshHandler.REFRESH_LIST);
        DeviceUtils.showToast(success ? R.string.remove_device_success_toast
                : R.string.remove_device_failed_toast);
    }

    /**
     * Set by setRemoveListener. While it is null, RemoveClickListener logs a warning and does
     * nothing.
     */
    DeviceRemoveListener removeListener;

    public final void setRemoveListener(DeviceRemoveListener removeListener) {
        this.removeListener = removeListener;
    }
}
