/*
 * Orders DeviceInfo entries for the device list, and DeviceListAdapter passes it to
 * Collections.sort. A device whose isInHistoryList() is true sorts ahead of one whose flag is
 * false, and devices with equal flags sort by getPinyin() ignoring case.
 */
package com.qq.wifi_transfer.wt.adapter;

import java.util.Comparator;

import com.qq.wifi_transfer.wt.entity.DeviceInfo;

/**
 * 
 * <ul>
 *  <li>设备排序方式:</li>
 *  <li>1. isInHistoryList() 为 true 的设备排在前</li>
 *  <li>2. 其余按照设备拼音忽略大小写排序</li>
 * </ul>
 */
public final class DeviceComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        DeviceInfo device1,device2;
        device1 = (DeviceInfo) object1;
        device2 = (DeviceInfo) object2;
        int flag = 0;
        // If either argument is null the result stays 0, so that pair counts as equal.
        if (device1 != null && device2 != null) {
            boolean isHistory1 = device1.isInHistoryList();
            boolean isHistory2 = device2.isInHistoryList();

            String pinyin1 = device1.getPinyin();
            String pinyin2 = device2.getPinyin();
            // Exclusive-or is true only when exactly one flag is set, e.g. history true against
            // false gives -1, so the history device comes first.
            if (isHistory1 ^ isHistory2) {
                // 历史列表中的设备排在前
                flag = isHistory1 ? -1 : 1;
            } else {
                flag = pinyin1.compareToIgnoreCase(pinyin2);
            }
        }
        return flag;
    }

}
