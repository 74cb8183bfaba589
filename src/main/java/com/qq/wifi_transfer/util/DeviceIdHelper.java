package com.qq.wifi_transfer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.qq.wifi_transfer.WTApplication;

import java.util.UUID;

public final class DeviceIdHelper
{
  /**
   * Returns a 17-character id: the cached value first, then the MAC, then the telephony
   * getDeviceId, then a random UUID. The UUID fallback is stored under device_id_temp, not
   * device_id, so a later call tries the other sources again first.
   */
  @SuppressLint("CommitPrefEdits")
  public static String getDeviceId(WTApplication context)
  {
    SharedPreferences prefs = context.getSharedPreferences("qqdisk.pref.main_menu",
        Activity.MODE_PRIVATE);
    String device_id = prefs.getString("device_id", null);

    if (device_id == null)
    {
      // 先尝试使用MAC地址
      String macStr = NetworkUtils.getMacAddress(context);
      if (macStr != null)
      {
        device_id = macStr;

        device_id = truncateTo17(device_id);

        prefs.edit().putString("device_id", device_id).commit();
        return device_id;
      }

      // 其次使用deviceid
      TelephonyManager telephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      String imei = telephonyManager.getDeviceId();
      if (imei != null)
      {
        device_id = imei;

        device_id = truncateTo17(device_id);

        prefs.edit().putString("device_id", device_id).commit();
      }
      else
      {
        // 统一 UUID生成规则， 为17位
        device_id = prefs.getString("device_id_temp", null);
        if (device_id == null)
        {
          device_id = truncateTo17(UUID.randomUUID().toString());

          prefs.edit().putString("device_id_temp", device_id).commit();
        }
      }
    }
    return device_id;
  }

  private static String truncateTo17(String id)
  {
    // Pads with UUID text while the id has 17 or fewer characters, then keeps the first 17. A
    // 17-character MAC such as "aa:bb:cc:dd:ee:ff" comes back unchanged.
    while (id.length() <= 17)
      id += UUID.randomUUID().toString();
    id = id.substring(0, 17);
    return id;
  }
}
