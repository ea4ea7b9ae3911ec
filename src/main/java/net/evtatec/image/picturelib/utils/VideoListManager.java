/*
 * Lists the device's videos, newest first: all at once, or page by page from one open cursor
 * (closeCursor ends the paging).
 */
package net.evtatec.image.picturelib.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import net.evtatec.image.picturelib.model.VideoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * getVideos reads everything through a cursor of its own and closes it. getVideosByNum instead
 * keeps one cursor in the cursor field across calls, so each page starts where the last one
 * stopped, until closeCursor.
 */
public class VideoListManager {
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION,
    };
    private final ContentResolver resolver;
    /**
     * Null before the first page and after closeCursor, so the next getVideosByNum starts again
     * from the newest video.
     */
    private Cursor cursor;

    public VideoListManager(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private Cursor query() {
        return resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");
    }

    public List<VideoMessage> getVideos() {
        Cursor all = null;
        try {
            all = query();
            // Integer.MAX_VALUE as the count reads every row.
            return read(all, Integer.MAX_VALUE);
        } catch (RuntimeException e) {
            return new ArrayList<>();
        } finally {
            Utils.closeQuietly(all);
        }
    }

    /** The next count videos; an empty list once all have been read. */
    public List<VideoMessage> getVideosByNum(int count) {
        try {
            if (cursor == null) {
                cursor = query();
            }
            return read(cursor, count);
        } catch (RuntimeException e) {
            // A RuntimeException gives an empty list, the same answer as the end of the videos.
            return new ArrayList<>();
        }
    }

    private static List<VideoMessage> read(Cursor cursor, int count) {
        List<VideoMessage> videos = new ArrayList<>();
        while (cursor != null && videos.size() < count && cursor.moveToNext()) {
            // Columns follow PROJECTION: id, path, duration; the duration in milliseconds becomes
            // whole seconds, so 65432 gives 65.
            videos.add(new VideoMessage(cursor.getInt(0), cursor.getString(1), cursor.getLong(2) / 1000));
        }
        return videos;
    }

    public void closeCursor() {
        Utils.closeQuietly(cursor);
        cursor = null;
    }
}
