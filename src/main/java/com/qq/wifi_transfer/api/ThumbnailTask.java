/*
 * Background job that makes one video thumbnail for the view a VideoThumbnailLoader request points
 * at. run() first checks that the view's tag still holds the request's video id. If it does and no
 * cache file exists yet, it decodes a thumbnail, from the MediaStore thumbnail table or else
 * straight from the video file, and saves it as a JPEG named after the path's hashCode. It then
 * posts a FileDisplayTask to the view. After the tag check and after the work, it clears the
 * request's started flag and removes the id from the loader's pendingLoads.
 */
package com.qq.wifi_transfer.api;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.util.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.LoggerFactory;

final class ThumbnailTask implements Runnable {
    final VideoThumbnailLoader loader;
    ImageDisplayTarget request;

    public ThumbnailTask(final VideoThumbnailLoader loader, final ImageDisplayTarget imageRequest) {
        this.loader = loader;
        this.request = imageRequest;
        // Marked started on creation; run() clears the flag again whether it skips or does the
        // work.
        this.request.started = true;
    }

    @Override
    public final void run() {
        // Skip the work if the view has been rebound to another video meanwhile
        Object tag = this.request.target.getTag();
        // The tag is compared through its string form, so the Integer set by load() parses back to
        // the same id; for example, tag 42 matches key 42.
        boolean cond = tag != null && this.request.key == Integer.valueOf(tag.toString()).intValue();
        if (!cond) {
            this.request.started = false;
            // Dropping the entry lets a later load() for this id queue a fresh task.
            this.loader.pendingLoads.remove(Long.valueOf(this.request.key));
        } else {
            // Same name rule as VideoThumbnailLoader.load and saveBitmap,
            // String.valueOf(url.hashCode()), so all three point at the same file.
            File cacheFile = new File(this.loader.cacheDir,
                    String.valueOf(this.request.url.hashCode()));
            if (!cacheFile.exists()) {
                LoggerFactory.getLogger(VideoThumbnailLoader.TAG).info(
                        "buidCache\uff1a" + this.request.key);
                Bitmap bitmap = null;

                try {
                    bitmap = decodeThumbnail(this.request);
                    if (bitmap != null) {
                        this.saveBitmap(bitmap, this.request.url);
                    }
                } catch (Exception e) {
                    LoggerFactory.getLogger(VideoThumbnailLoader.TAG).warn(
                            Log.getStackTraceString(e));
                } finally {
                    // The bitmap is only needed to write the JPEG, and the display reads the cache
                    // file, so its pixels are freed here.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }

            // Posted even when decoding failed and no cache file was written; View.post runs the
            // task on the view's UI thread.
            this.request.target.post(new FileDisplayTask(this, cacheFile));
            this.request.started = false;
            this.loader.pendingLoads.remove(Long.valueOf(this.request.key));
        }
    }

    private static Bitmap decodeThumbnail(ImageDisplayTarget request) {
        // 0 means MediaStore has no thumbnail row for this video, which leads straight to the
        // fallback.
        int videoId = queryVideoId(request.key);
        Bitmap bitmap = null;
        Uri thumbnailUri = null;
        Uri baseUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

        if (videoId != 0 && null != baseUri) {
            thumbnailUri = Uri.withAppendedPath(baseUri, String.valueOf(videoId));
            try {
                InputStream thumbInputStream = WTApplication.getInstance().getContentResolver()
                        .openInputStream(thumbnailUri);
                bitmap = MediaFileUtils.decodeBitmap(thumbInputStream);
            } catch (FileNotFoundException e1) {
                LoggerFactory.getLogger(VideoThumbnailLoader.TAG).warn(Log.getStackTraceString(e1));
            }
        }

        // Fallback when MediaStore had no row, its stream could not be opened, or decoding gave no
        // bitmap; ThumbnailUtils builds a MINI_KIND frame from the video file at url.
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(request.url,
                    MediaStore.Video.Thumbnails.MINI_KIND);
        }

        return bitmap;
    }

    /**
     * Finds the thumbnail row whose video_id equals videoKey and returns that row's _id, or 0 when
     * none matches. Any exception, a null cursor included, is logged and also gives 0.
     */
    private static int queryVideoId(long videoKey) {
        int videoId = 0;
        Cursor cursor = null;
        final String[] projection = {
                "_id", "video_id"
        };
        final String[] selectionArgs = {
            String.valueOf(videoKey)
        };

        try {
            cursor = WTApplication.getInstance().getContentResolver().query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection,
                    "video_id=?",
                    selectionArgs,
                    null);
            if (cursor.moveToFirst()) {
                videoId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(VideoThumbnailLoader.TAG).warn(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videoId;
    }

    private void saveBitmap(Bitmap bitmap, String url) throws IOException {
        try {
            File outputFile = MediaFileUtils
                    .createFileWithParents(this.loader.cacheDir + "/" + String.valueOf(url.hashCode()));
            ByteArrayOutputStream streamCache = new ByteArrayOutputStream();
            // Compressed to JPEG at quality 90 in memory, then written to the file in a single
            // write.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, streamCache);
            FileOutputStream fos = new FileOutputStream(outputFile);
            LoggerFactory.getLogger(VideoThumbnailLoader.TAG).info(
                    "saveto:" + outputFile.getAbsolutePath());
            fos.write(streamCache.toByteArray());
            fos.close();
        } catch (FileNotFoundException e) {
            LoggerFactory.getLogger(VideoThumbnailLoader.TAG).warn(Log.getStackTraceString(e));
        }
    }

}
