/*
 * Stand-in for Android's media provider (MediaStore), which Robolectric lacks. Tests register it
 * for MediaStore.AUTHORITY. Only query and delete do real work, on an SQLite table of images.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;
    private final Set<String> indexed = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " bucket_display_name TEXT, _size INTEGER, date_modified INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** Indexes the image files under external storage that are not indexed yet. */
    private void index(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                index(file);
            } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                    && indexed.add(file.getAbsolutePath())) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("bucket_display_name", dir.getName());
                row.put("_size", file.length());
                row.put("date_modified", file.lastModified() / 1000);
                row.put("width", bounds.outWidth);
                row.put("height", bounds.outHeight);
                db.insert("images", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rescans external storage on each query, so new files show at once; the platform indexes
        // through its media scanner instead.
        index(Environment.getExternalStoragePublicDirectory(""));
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Drops only table rows and leaves files on disk; the platform provider also deletes the
        // files of rows it removes.
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
