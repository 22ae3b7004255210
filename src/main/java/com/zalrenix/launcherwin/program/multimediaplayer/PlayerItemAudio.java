/*
 * Represents one audio track by its media-store ID and title, and looks up more data for that ID
 * on demand through the content resolver of DesktopActivity.activity. audiopathToPlayerItem builds
 * an item from a file path. getAlbumID queries the album ID, which getImage then uses to open and
 * decode the album art, and getInformation builds a "title - artist" string. Each lookup opens its
 * own cursor, reads at most its first row and closes it in a finally block. Failures are logged
 * and turn into a null or sentinel result.
 */
package com.zalrenix.launcherwin.program.multimediaplayer;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalrenix.launcherwin.DesktopActivity;

import java.io.FileDescriptor;

public class PlayerItemAudio implements IPlayerItem {

    /**
     * Returns null when the cursor is null, when no row matches or when the query throws. The path
     * is bound as the argument of a LIKE clause, so '%' and '_' in it act as SQL wildcards.
     */
    public static PlayerItemAudio audiopathToPlayerItem(String path){
        String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
        String[] projection = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE};
        PlayerItemAudio ret = null;

        Cursor cursor = null;
        try {

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = DesktopActivity.activity.getContentResolver().query(uri, projection, selection, new String[]{path}, null);

            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // is skipped and ret stays null. Otherwise the break ends the loop after the first
                // row.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ret = new PlayerItemAudio(
                            cursor.getLong(0),
                            cursor.getString(1)
                    );
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("PlayerItemAudio", "audiopathToPlayerItem: "+e.toString());
        } finally {
            if(cursor!=null)cursor.close();
        }
        return ret;
    }

    private long id;
    private String title;

    @Override
    public long getID() {
        return id;
    }
    @Override
    public String getTitle() {
        return title;
    }

    public PlayerItemAudio(long songID, String songTitle) {
        this.id = songID;
        this.title = songTitle;
    }

    public long getAlbumID() {

        String selection = MediaStore.Audio.Media._ID + " == 0" + String.valueOf(id);
        String[] projection = {MediaStore.Audio.Media.ALBUM_ID};
        // Long.MIN_VALUE is the not-found sentinel, and getImage checks for it before building an
        // art URI.
        long ret = Long.MIN_VALUE;

        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = DesktopActivity.activity.getContentResolver().query(uri, projection, selection, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                // As in audiopathToPlayerItem, the loop reads the first row at most once and stops
                // at the break.
                while (!cursor.isAfterLast()) {
                    ret = cursor.getLong(0);
                    break;
                }
            }
        }catch (Exception e){
            Log.e("MultimediaPlayer", "loadMusicFromDevice: "+e.toString());
        } finally {
            if(cursor!=null)cursor.close();
        }
        return ret;
    }

    @Nullable
    public Bitmap getImage() {
        // Each call runs a fresh album-ID query before opening the artwork, so nothing is cached
        // between calls.
        long albumId = getAlbumID();
        Bitmap bitmap = null;
        if (Long.MIN_VALUE != albumId) {
            try {
                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                final Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                // decodeFileDescriptor returns null when the data cannot be decoded, so bitmap can
                // stay null even when the descriptor opens. The descriptor is closed only after
                // decoding.
                ParcelFileDescriptor pfd = DesktopActivity.activity.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bitmap = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                }
            }catch(Exception e){
                Log.e("PlayerItemAudio", "getAlbumID: "+e.getMessage());
            }
        }
        return bitmap;
    }

    @Nullable
    public String getInformation(){
        String selection = MediaStore.Audio.Media._ID + " == 0" + String.valueOf(id);
        String[] projection = { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST};
        String ret = null;

        Cursor cursor = null;
        try {

            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = DesktopActivity.activity.getContentResolver().query(uri, projection, selection, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Example: the title "Song" with the artist "Band" gives "Song - Band", and a
                    // null artist column gives just "Song".
                    ret = cursor.getString(0) + ( cursor.isNull(1) ? "" : " - "+cursor.getString(1) );
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("PlayerItemAudio", "getInformation: "+e.toString());
        } finally {
            if(cursor!=null)cursor.close();
        }
        return ret;
    }
}
