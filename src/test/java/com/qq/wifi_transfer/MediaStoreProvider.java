/*
 * Backs the media store with an in-memory SQLite database holding an images table and a video
 * table. scan builds the row a media scanner would make for a file and inserts it through the
 * app's content resolver, so it arrives at insert; query and openFile map the URI to a table, and
 * to one row when an id follows. Unknown URIs give a null cursor.
 */
package com.qq.wifi_transfer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The phone's media store (authority "media"), filled as its media scanner does: one table per kind
 * (content://media/external/images/media, .../video/media); other media URIs (thumbnails) give no cursor.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Created in onCreate with no file, so rows live only as long as this provider instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, date_modified INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, duration INTEGER,"
                + " date_modified INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.size() >= 3 && s.get(2).equals("media") ? s.get(1) : null;
    }

    /** Adds the row the scanner makes for a file: images by folder (bucket), videos with a duration. */
    public static void scan(File f, long durationMs) {
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_size", f.length());
        // lastModified is in milliseconds; the column holds seconds.
        v.put("date_modified", f.lastModified() / 1000);
        // Only a name ending in lowercase .mp4 is a video; every other file goes to images.
        boolean video = f.getName().endsWith(".mp4");
        if (video) {
            v.put("duration", durationMs);
        } else {
            // The id is the hash of the lowercased parent path, so every file in one folder shares
            // a bucket.
            v.put("bucket_id", f.getParent().toLowerCase().hashCode());
            v.put("bucket_display_name", f.getParentFile().getName());
        }
        Phone.app().getContentResolver().insert(Uri.parse("content://media/external/" + (video ? "video" : "images")
                + "/media"), v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String t = table(uri);
        if (t == null) {
            return null;
        }
        // A fourth segment is an item id: for .../images/media/7 any selection given is replaced
        // by _id=7.
        if (uri.getPathSegments().size() > 3) {
            selection = "_id=?";
            args = new String[] {uri.getLastPathSegment()};
        }
        return db.query(t, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id SQLite returns is appended, giving .../images/media/N.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Goes through query, so a URI without an id opens the file of the first row returned.
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (c == null || !c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // Opened read-only whatever mode the caller asked for.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change nothing and report zero rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
