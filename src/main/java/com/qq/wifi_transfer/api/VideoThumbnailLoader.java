/*
 * Process-wide loader for video thumbnails shown in ImageViews. load() shows a cached JPEG from
 * cacheDir through Universal Image Loader when one exists. Otherwise it queues at most one
 * ThumbnailTask per video id on the short-operation queue and tracks that id in pendingLoads until
 * the task removes it. cacheDir is set through setCacheDir and names the folder that both load and
 * ThumbnailTask use.
 */
package com.qq.wifi_transfer.api;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.thread.TaskQueue;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoThumbnailLoader {
    private static VideoThumbnailLoader instance;
    String cacheDir;
    /**
     * Video ids with a queued or running ThumbnailTask; concurrent because tasks remove their ids
     * from a worker thread.
     */
    final ConcurrentHashMap<Long, ThumbnailTask> pendingLoads;
    DisplayImageOptions displayOptions;
    static String TAG = "VideoThumbnailLoader";

    public static synchronized VideoThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new VideoThumbnailLoader();
        }
        return instance;
    }

    private VideoThumbnailLoader() {
        this.pendingLoads = new ConcurrentHashMap<Long, ThumbnailTask>();
        this.displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.ico_video_def)
                .showImageOnFail(R.drawable.ico_video_def)
                .showStubImage(R.drawable.ico_video_def)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public final VideoThumbnailLoader setCacheDir(final String thumbPicCache) {
        this.cacheDir = thumbPicCache;
        return this;
    }

    public final void load(final int videoId, final String path, final ImageView target) {
        File cacheFile = new File(this.cacheDir, String.valueOf(path.hashCode()));
        if (cacheFile.exists()) {
            ImageLoader.getInstance().displayImage("file://" + cacheFile.getPath(), target,
                    this.displayOptions);
        } else if (!this.pendingLoads.containsKey((long) videoId)) {
            ImageDisplayTarget request = new ImageDisplayTarget(videoId, path, target);
            ThumbnailTask task = new ThumbnailTask(this, request);
            // Registered and tagged before execute, so a repeat call sees the pending task and the
            // task's tag check finds this id.
            this.pendingLoads.put((long) videoId, task);
            target.setTag(videoId);
            TaskQueue.getShortOperationQueue().execute(task);
        }
    }
}
