/*
 * Backs a list view of online devices. Each notifyDataSetChanged call rebuilds the rows from
 * DeviceManager's online devices. It sorts them with DeviceComparator, so history devices lead and
 * the rest follow in pinyin order, then copies the result into visibleItems. The count, item and
 * view methods all read visibleItems. getView inflates a row once, caches its views in a
 * DeviceViewHolder kept in the row's tag, then fills the icon, name, address and online flag from
 * the device at that position.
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
import com.qq.wifi_transfer.wt.device.DeviceConfig;
import com.qq.wifi_transfer.wt.device.DeviceManager;
import com.qq.wifi_transfer.wt.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DeviceListAdapter extends BaseAdapter {

    /**
     * Sorted snapshot of DeviceManager's online devices, replaced on each notifyDataSetChanged;
     * getOnlineCount reads it.
     */
    private List<DeviceInfo> devices;

    /**
     * Rows the list shows; it holds plain Objects, so getView checks that each item is a
     * DeviceInfo before binding it.
     */
    private List<Object> visibleItems;

    private Context context;

    public DeviceListAdapter(Context context) {
        super();
        this.context = context;
        devices = new ArrayList();
        visibleItems = new ArrayList();
    }

    @Override
    public void notifyDataSetChanged() {
        // Both lists are cleared and refilled before super.notifyDataSetChanged, so the view sees
        // the new count and order when it redraws.
        visibleItems.clear();
        DeviceConfig.getInstance();
        devices.clear();
        devices.addAll(DeviceManager.getInstance().getOnlineDevices());
        Collections.sort(devices, new DeviceComparator());
        visibleItems.addAll(devices);
        super.notifyDataSetChanged();
    }

    /**
     * Counts devices in the last snapshot whose isOnline() is true; before the first
     * notifyDataSetChanged the list is empty and this returns 0.
     */
    public int getOnlineCount() {
        int count = 0;
        for (DeviceInfo device : devices) {
            if (device.isOnline()) {
                count ++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < visibleItems.size() ? visibleItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wt_device_list_item, null);
            DeviceViewHolder holder = new DeviceViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_device_name);
            holder.ipAddress = (TextView) convertView.findViewById(R.id.txt_ip_address);
            holder.onlineFlag = (ImageView) convertView.findViewById(R.id.wt_dev_online_flag);
            convertView.setTag(holder);
        }

        DeviceViewHolder holder = (DeviceViewHolder) convertView.getTag();
        if (getItem(position) instanceof DeviceInfo) {
            DeviceInfo device = (DeviceInfo) getItem(position);
            String name = device.getName();
            holder.name.setText(name);
            // Types 1 to 3 share one icon, 502 has another, 1001 to 1003 a third, and every other
            // type falls to the default icon.
            switch (device.getType()) {
                case 1:
                case 2:
                case 3:
                    holder.icon.setImageResource(R.drawable.wifi_body_iphone);
                    break;
                case 502:
                    holder.icon.setImageResource(R.drawable.wifi_body_ipad);
                    break;
                case 1001:
                case 1002:
                case 1003:
                    holder.icon.setImageResource(R.drawable.wifi_body_macbook);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.wifi_body_imac);
                    break;
            }

            // Both branches set the address text, name colour and flag visibility, so a recycled
            // row keeps nothing from the device it showed before.
            if (device.isOnline()) {
                String address = device.getAddress();
                holder.ipAddress.setText(address);
                holder.name.setTextColor(context.getResources().getColor(R.color.device_list_name_online_color));
                holder.onlineFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ipAddress.setText(context.getString(R.string.offline));
                holder.name.setTextColor(context.getResources().getColor(R.color.device_list_name_offline_color));
                holder.onlineFlag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

}
