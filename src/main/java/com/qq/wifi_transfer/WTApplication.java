/*
 * Application object that sets up process-wide services at startup and hands them out through a
 * static instance. onCreate stores that instance first, then gets the Wi-Fi service, initialises
 * the transfer protocol helper and reads the device id. It then turns on crash reporting, resets
 * the message center, configures the shared image loader and video thumbnail cache, and creates
 * the network helper. getContext, showNotification and isAppForeground read the instance field, so
 * they work only after onCreate has run. The object also hands out increasing ids and passes a
 * data list through an ObjectListHolder.
 */
package com.qq.wifi_transfer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.qq.wifi_transfer.api.VideoThumbnailLoader;
import com.qq.wifi_transfer.helper.NetworkHelper;
import com.qq.wifi_transfer.helper.ObjectListHolder;
import com.qq.wifi_transfer.proto.HttpTransProtoHelper;
import com.qq.wifi_transfer.util.DeviceIdHelper;
import com.qq.wifi_transfer.widget.NotificationBuilder;
import com.qq.wifi_transfer.wt.handler.MessageCenter;
import com.qq.wifi_transfer.wt.network.LocalFileManager;
import com.tencent.feedback.eup.CrashReport;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.LoggerFactory;

public class WTApplication extends Application {
	private WifiManager wifiManager;
	private HttpTransProtoHelper protoHelper;
	private static WTApplication instance;
	private ObjectListHolder dataHolder = new ObjectListHolder();
	private AtomicInteger counter = new AtomicInteger(1);
	
	private String deviceId ;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any other setup, so getInstance and getContext already work for code reached
		// from the steps below.
		instance = this ;
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		this.protoHelper = new HttpTransProtoHelper();
		protoHelper.init();
		deviceId = DeviceIdHelper.getDeviceId(this);
		CrashReport.setLogAble(false, false);
		CrashReport.initCrashReport(this);
		MessageCenter.reset();
		MessageCenter.getInstance();

		// The int cast applies before the division, so a maxMemory too large for an int can wrap;
		// for example, 4294967296 casts to 0. The <= 0 test below then falls back to 4194304
		// bytes. With a 64 MB heap the cache gets 67108864 / 8 = 8388608 bytes.
		final int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;//分配堆空间的8分之1作为缓存
		// Loader threads run at NORM_PRIORITY - 2, which is 3. Queued tasks are processed newest
		// first, disc cache files are named by MD5 and capped at 500 files, and images cached in
		// memory are bounded by the screen width and height.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
						.threadPriority(Thread.NORM_PRIORITY-2)
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.discCache(new FileCountLimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, LocalFileManager.cacheDir), 500))
						.memoryCacheSize(memoryCacheSize <= 0 ? 4194304 : memoryCacheSize)
						.memoryCacheExtraOptions(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth(), ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight())//宽高
						.build();
        ImageLoader.getInstance().init(config);
        
        // init video thumbnail cache
        File videoCacheFolder = new File(Environment.getExternalStorageDirectory(), LocalFileManager.videoCacheDir);
        // Video thumbnails are cached in a folder on primary external storage, separate from the
        // image loader's cache.
        VideoThumbnailLoader.getInstance().setCacheDir(videoCacheFolder.getAbsolutePath());

        // init network helper
        NetworkHelper.getInstance(this);
	}
	
	public final String getWtDeviceId(){
		return this.deviceId;
	}
	
	public final HttpTransProtoHelper getProtoHelper(){
		return this.protoHelper;
	}
	
	/**
	 * The counter starts at 1, so the first call returns 2; incrementAndGet keeps ids unique
	 * across threads.
	 */
	public final int nextId(){
		return this.counter.incrementAndGet();
	}
	/**
	 * Requires onCreate to have set instance.
	 */
	public static Context getContext(){
		return instance.getApplicationContext();
	}
	
	public final WifiManager getWifiManager(){
		return this.wifiManager;
	}
	
    public static void showNotification(String msg) {
        final String title = instance.getString(R.string.app_name);
        // Any exception while building or showing the notification is logged as a warning instead
        // of propagating.
        try{
            final NotificationBuilder builder = new NotificationBuilder(instance.getApplicationContext());

            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(instance.getApplicationContext(), SplashActivity.class));
            // The intent launches SplashActivity like the launcher does; NEW_TASK is needed
            // because the start does not come from an activity, and RESET_TASK_IF_NEEDED brings an
            // existing task forward in its reset state.
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            builder.setTicker(title).setContentText(msg).setIntent(intent);
            builder.enableSound();
            builder.build().show();
        }catch (Exception e){
            LoggerFactory.getLogger("WTApplication").warn(Log.getStackTraceString(e));
        }
    }
	

	public final void setDataList(List<? extends Object> data){
		this.dataHolder.put(data);
	}
	
	/**
	 * Returns, through the holder's take, the list handed over by setDataList.
	 */
	public final List<? extends Object> getDataList(){
		return this.dataHolder.take();
	}
	
	public static WTApplication getInstance() {
		return instance;
	}
	
	/**
	 * 判断app进程是否在前台
	 * 判断app的进程名是否正在运行,根据相应的进程的importance来判断
	 */
	public static boolean isAppForeground() {
		boolean ret = false;
		ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, in which case the result stays false.
        if (null != procInfos) {
            for (int i = 0; i < procInfos.size(); i++) {
                ActivityManager.RunningAppProcessInfo procInfo = procInfos.get(i);
                if (procInfo.processName.equals(instance.getApplicationInfo().processName)
                		&& procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
	}
}
