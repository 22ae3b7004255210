/*
 * Backs the media store during tests with an in-memory SQLite table of audio rows, filled through
 * the static add method and returned as-is for every query.
 */
package com.zalrenix.launcherwin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The host's media store for the tests: the audio rows a test adds, answered from one table.
 */
public class MediaRows extends ContentProvider {
    /**
     * Shared by the static add method and the provider instance; it exists only after register has
     * run onCreate, so add must follow register.
     */
    private static SQLiteDatabase db;

    /** Registers the provider for the "media" authority with no rows. */
    public static void register() {
        Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /**
     * The album id reuses the track id, and the returned URI is the external audio URI with the id
     * appended, so id 2 gives a URI ending in /2.
     */
    public static Uri add(long id, String title, String artist, String path, boolean music) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media._ID, id);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.IS_MUSIC, music ? 1 : 0);
        row.put(MediaStore.Audio.Media.ALBUM_ID, id);
        // A repeated id clashes with the primary key; insert then returns -1 rather than throwing,
        // and the old row stays.
        db.insert("audio", null, row);
        return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, _data TEXT, is_music INTEGER, album_id INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is ignored; projection, selection, arguments and sort order go straight to the
        // one table.
        return db.query("audio", projection, selection, args, null, null, sortOrder);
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
