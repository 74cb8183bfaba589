/*
 * Sits between callers and StatisticsDataDAO. It stores op items and request-success items, reads
 * them back in batches, deletes them by row id, and turns lists of items into JSON upload messages
 * with Gson. The map keys returned by the read methods are the row ids the delete methods take, so
 * a batch can be read, built into a message from the map's values, and then deleted by its keys.
 * Op, error and device-info messages refresh the MAC address, IP and network type through
 * updateHeaderInf before building their header. The request message uses only the version and the
 * sequence counter.
 */
package com.qq.wifi_transfer.statistics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.gson.GsonBuilder;
import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.helper.AppInfoHelper;
import com.qq.wifi_transfer.util.DeviceIdHelper;
import com.qq.wifi_transfer.util.NetworkUtils;
import com.qq.wifi_transfer.wt.network.NetUtils;
import com.qq.wifi_transfer.wt.network.WifiConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.LoggerFactory;

public class StatisticsDatas {
	private final static String TAG = "StatisticsDatas";

	/**
	 * Every build method and getDeviceInfJsonData takes the next value under this object's lock,
	 * so op, error and request messages share one sequence. It wraps to negative after
	 * Integer.MAX_VALUE.
	 */
	private int mMsg_seq = 0; // 上报的流水号
	private int net_type = 0; // 1-2G 2-3G 3-wifi
	private String dev_id; // 上报者身份标识
	private String client_ip;

	/**
	 * Both values are fixed. mOsType goes into the body of every op, error and device-info
	 * message, and mActionId goes into each op item built here.
	 */
	private int mOsType = 30230; // Os type
	private int mActionId = 1000; // 业务ID	
	private String mDevId = ""; // 设备唯一标识
	private String mVersion; // 应用程序的版本号
	
	// 数据库操作助手
	private StatisticsDataDAO mDbHelper;
	private WTApplication appContext;

	public StatisticsDatas(Context context) {
		
		// appContext is always null at this point in a new object, so the WTApplication singleton
		// is always used and the context argument only reaches the DAO.
		if (appContext == null) {
			appContext = WTApplication
					.getInstance();
		}

		// mVersion and mDevId are read once here. dev_id, client_ip and net_type are instead
		// refreshed per message by updateHeaderInf.
		mVersion = AppInfoHelper.getInstance(appContext).getVersionName();

		mDbHelper = new StatisticsDataDAO(context);
		
		mDevId = DeviceIdHelper.getDeviceId(WTApplication.getInstance());

	}

	
	synchronized public void insertStatistics(int op_id, int service_id,
			long file_size, int dir_cnt, String str_ext2, long int_ext3) {		
		StatisticsJsonProto.StatisticsReportItem report = new StatisticsJsonProto.StatisticsReportItem(
				mActionId, op_id, mDevId, service_id, file_size, dir_cnt,
				str_ext2, int_ext3);
		mDbHelper.insertOpItem(report);
	}

	
	private void insertOneItem(StatisticsJsonProto.StatisticsReportItem item) {
		mDbHelper.insertOpItem(item);
	}

	/**
	 * Each item is inserted as a new row with a new _id, so unless the rows it came from were
	 * deleted, the same item ends up stored twice.
	 */
	synchronized public void insertStatistics(List<StatisticsJsonProto.StatisticsReportItem> items) {
		//重新插入失败的打点数据
		for (StatisticsJsonProto.StatisticsReportItem item : items){		
			mDbHelper.insertOpItem(item);
		}
		String debugStr = "upload fail write back data,total:"+items.size();
		LoggerFactory.getLogger(TAG).trace(debugStr);
	}
	
	/**
	 * Neither this method nor deleteOpItems locks this object. Deletes are serialized only by the
	 * DAO's own lock, and the read by none.
	 */
	public LinkedHashMap<Long, StatisticsJsonProto.StatisticsReportItem> getStatisticsOp(){
		return mDbHelper.getOpItems();
	}
	
	public void deleteOpItems(Collection<Long> ids){
		mDbHelper.deleteOpItems(ids);
	}
	
	
	//设备信息
	synchronized public String getDeviceInfJsonData(int ProcessResult){
		
		// agent joins version name and code, e.g. name "2.1" and code 21 give "2.1(21)".
		String ossdk = String.valueOf(Build.VERSION.SDK_INT);
		
		AppInfoHelper appInfo = AppInfoHelper.getInstance(WTApplication.getInstance());
		String agent = String.format("%s(%d)", appInfo.getVersionName(),
				appInfo.getVersionCode());
		
		String devBrand = Build.MODEL;
		
		int machine_info_id = StatisticsConstants.OP_DEVICE_INFO;
		
		updateHeaderInf();
		
		List<StatisticsJsonProto.StatisticsReportItem> items=new ArrayList<StatisticsJsonProto.StatisticsReportItem>();		
		// The single item carries OP_DEVICE_INFO and ProcessResult, and ProcessResult also goes
		// into the header. This message is built directly and never stored in the database.
		items.add(new StatisticsJsonProto.StatisticsReportItem(mActionId, machine_info_id, 
				1, ProcessResult, mDevId, ossdk, agent, devBrand));
		
		StatisticsJsonProto.StatisticsReportMsgData msgData = new StatisticsJsonProto.StatisticsReportMsgData(
				 new StatisticsJsonProto.StatisticsReportHeader(
						net_type, dev_id, mVersion, client_ip, 0,
						"wy_log_71", mMsg_seq++, ProcessResult), 
				 new StatisticsJsonProto.StatisticsReportBody(
						mOsType,items));
		
		return new GsonBuilder().create().toJson(msgData);
	}
	

	synchronized public String buildOpJsonData(List<StatisticsJsonProto.StatisticsReportItem> items ,int result){
		updateHeaderInf();
		
		// Differs from buildErrorJsonData only in the log name placed in the header: "wy_log_71"
		// here, "wy_log_flow_bat_svr" there.
		StatisticsJsonProto.StatisticsReportMsgData msgData = new StatisticsJsonProto.StatisticsReportMsgData(
				 new StatisticsJsonProto.StatisticsReportHeader(
						net_type, dev_id, mVersion, client_ip, 0,
						"wy_log_71", mMsg_seq++, result), 
				 new StatisticsJsonProto.StatisticsReportBody(
						mOsType,items));
		return new GsonBuilder().create().toJson(msgData);
	}
	
	synchronized public String buildErrorJsonData(List<StatisticsJsonProto.StatisticsReportItem> items ,int result){
		updateHeaderInf();
		
		StatisticsJsonProto.StatisticsReportMsgData msgData = new StatisticsJsonProto.StatisticsReportMsgData(
				 new StatisticsJsonProto.StatisticsReportHeader(
						net_type, dev_id, mVersion, client_ip, 0,
						"wy_log_flow_bat_svr", mMsg_seq++, result), 
				 new StatisticsJsonProto.StatisticsReportBody(
						mOsType,items));
		return new GsonBuilder().create().toJson(msgData);
	}	
	
	private void updateHeaderInf(){
		dev_id =  NetUtils.getWifiMacAddress(WTApplication.getInstance());		
		client_ip = NetworkUtils.getIpAddress();
		// Maps the classification to a report code: 1 gives WIFI (3), 2 gives 2G (1) and 3 gives
		// 3G (2). Any other result is reported as WIFI.
		switch (NetworkUtils.classifyNetwork(WTApplication.getContext())) {
		case 1:
			net_type = StatisticsConstants.CLOUD_STAT_NETWORK_TYPE_WIFI;
			break;
		case 2:
			net_type = StatisticsConstants.CLOUD_STAT_NETWORK_TYPE_2G;
			break;
		case 3:
			net_type = StatisticsConstants.CLOUD_STAT_NETWORK_TYPE_3G;
			break;
		default:
			net_type = StatisticsConstants.CLOUD_STAT_NETWORK_TYPE_WIFI;
			break;
		}
	}
	
	/**
	 * 获取热点或当前连接的WiFi名称
	 */
	private String getWifiName() {
		// Returns the hotspot SSID while a hotspot is on, falling back to the AP name when that is
		// null. Otherwise it returns the connected network's SSID, or an empty string when there
		// is none.
		String ssid = "";
		if (NetUtils.isHotspotEnabled(WTApplication.getInstance())) {
			ssid = NetUtils.getHotspotSsid(WTApplication.getInstance());
			if (ssid == null) {
				ssid = WifiConnector.getApName(WTApplication.getContext());
			}
		} else {
			WifiInfo sInfo = WTApplication.getInstance().getWifiManager()
					.getConnectionInfo();
			if (sInfo != null && sInfo.getSSID() != null) {
				ssid = sInfo.getSSID();
			}
		}
		return ssid;
	}
	/**
	 * 获取地址信息
	 */
	private String getLocationInf() {
		final int UserLongitudeOrLatitudeLength = 15;
		
		LocationManager locationManager = (LocationManager) WTApplication.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location logLocation;
		// Without location permission the lookup throws SecurityException. The exception is logged
		// and treated as no location, which yields "unknown".
		try {
			logLocation = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		} catch (SecurityException e) {
			logLocation = null;
			LoggerFactory.getLogger(TAG).warn("can't get user's location!");
		}

		String Latitude = "";
		String Longitude = "";
		if (logLocation != null) {
			Latitude = String.valueOf(logLocation.getLatitude());
			Longitude = String.valueOf(logLocation.getLongitude());
		}
		int Latitude_length = Latitude.length();
		int Longitude_length = Longitude.length();

		// Each coordinate string is cut to 15 characters, so a 17-character latitude keeps its
		// first 15. The two are then joined as latitude:longitude.
		if (Latitude_length > UserLongitudeOrLatitudeLength)
			Latitude_length = UserLongitudeOrLatitudeLength;

		if (Longitude_length > UserLongitudeOrLatitudeLength)
			Longitude_length = UserLongitudeOrLatitudeLength;
		return ((logLocation == null) || Latitude.equals("") || Longitude
				.equals("")) ? "unknown" : Latitude.substring(0,
				Latitude_length)
				+ ":"
				+ Longitude.substring(0, Longitude_length);

	}
	/**
	 * 获取用户手机号
	 * 
	 * @return PhoneNumber
	 */
	private String getMyPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) WTApplication.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		@SuppressWarnings("unused")
		String simSerialNumber = tm.getSimSerialNumber();
		// getLine1Number can return null when the number is unavailable, and that null is returned
		// as is.
		String phonenumber = tm.getLine1Number();
		return phonenumber;
	}

	
	//----------上报请求成功率数据------------------------------------------------------------
	
	public synchronized void insertStatistics(String command_id, int result_code,String opt_time, int cost_time) {
		// Builds the item from the four given fields only; the DAO stores it as a new MM row.
		StatisticsJsonProtoForMM.StatisticsBaseReportItem item = new StatisticsJsonProtoForMM.StatisticsBaseReportItem(
				command_id, result_code, opt_time, cost_time);
		mDbHelper.insertMMItem(item);
		LoggerFactory.getLogger(TAG).trace("insert one statistic data for MM");
	}

	public synchronized void insertRequestStatistics(
			List<StatisticsJsonProtoForMM.StatisticsBaseReportItem> items) {
		for (StatisticsJsonProtoForMM.StatisticsBaseReportItem item : items) {
			mDbHelper.insertMMItem(item);
		}
		String debugStr = "upload request data fail write back data, total:"
				+ items.size();
		LoggerFactory.getLogger(TAG).trace(debugStr);
	}

	private void insertOnMMItem(StatisticsJsonProtoForMM.StatisticsBaseReportItem item) {
		mDbHelper.insertMMItem(item);
	}
	
	
	synchronized public LinkedHashMap<Long, StatisticsJsonProtoForMM.StatisticsBaseReportItem> 
				getRequestReportItems() {
		return mDbHelper.getMMItems();
	}
	
	
	public void deleteMMItems(Collection<Long> Ids) {
		mDbHelper.deleteMMItems(Ids);
	}
	
	synchronized public String buildRequestJsonData(
			List<StatisticsJsonProtoForMM.StatisticsBaseReportItem> items) {
		
		//外发版本号
		int versionCode = AppInfoHelper.getInstance(appContext)
				.getVersionCode();

		// There is no updateHeaderInf call here. The header holds a fixed 0, the shared sequence,
		// "Android_" plus the version name, and the version code as a string, e.g. code 21 becomes
		// "21".
		StatisticsJsonProtoForMM.StatisticReportMsgForMM msgData = new StatisticsJsonProtoForMM.StatisticReportMsgForMM(
				new StatisticsJsonProtoForMM.StatisticsReportHeaderForMM(
						0, mMsg_seq++, "Android_" + mVersion, versionCode + ""),
				new StatisticsJsonProtoForMM.StatisticsReportBodyForMM(items));
		
		return new GsonBuilder().create().toJson(msgData);
	}	

}
