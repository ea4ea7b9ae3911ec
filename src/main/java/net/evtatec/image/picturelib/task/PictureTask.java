/*
 * Lists the device's external images for the picker, newest first: the most recent ones (up to a
 * limit) or those of one album (bucket). Each picture is its content URI with its display name and
 * size. Like GalleryTask, a failed query gives an empty list.
 */
package net.evtatec.image.picturelib.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.MediaStore;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import net.evtatec.image.picturelib.model.PictureDataModel;
import net.evtatec.image.picturelib.rx.ObservableWrapper;
import net.evtatec.image.picturelib.utils.Utils;

/**
 * Each public method returns a cold Observable that, on each subscription, runs one MediaStore
 * query on the subscribing thread, emits the resulting list once and completes. Both go through
 * the shared query method, which reads id, name and size, orders by DATE_MODIFIED descending and
 * turns each id into a content URI.
 */
public class PictureTask {
    /**
     * query reads these columns by index, so this order must match getLong(0), getString(1) and
     * getLong(2).
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.SIZE,
    };
    /**
     * Four placeholders, one per IMAGE_TYPES entry in the same order; adding a type means adding a
     * placeholder.
     */
    private static final String IMAGE_SELECTION = "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=?)";
    private static final String[] IMAGE_TYPES = {"image/jpg", "image/jpeg", "image/png", "image/gif"};

    public static Observable<List<PictureDataModel>> getRecentlyPicture(final ContentResolver resolver, final int limit) {
        return ObservableWrapper.create(e -> {
            e.onNext(query(resolver, IMAGE_SELECTION, IMAGE_TYPES, limit));
            e.onComplete();
        });
    }

    public static Observable<List<PictureDataModel>> getPictureForGallery(final ContentResolver resolver, final String bucketId) {
        return ObservableWrapper.create(e -> {
            String[] args = new String[IMAGE_TYPES.length + 1];
            System.arraycopy(IMAGE_TYPES, 0, args, 0, IMAGE_TYPES.length);
            // The bucket id goes last because its placeholder follows the four MIME placeholders;
            // null is replaced so that no bind argument is null.
            args[IMAGE_TYPES.length] = bucketId == null ? "" : bucketId;
            e.onNext(query(resolver, IMAGE_SELECTION + " and " + MediaStore.Images.Media.BUCKET_ID + "=?", args,
                    Integer.MAX_VALUE));
            e.onComplete();
        });
    }

    private static List<PictureDataModel> query(ContentResolver resolver, String selection, String[] args, int limit) {
        List<PictureDataModel> pictures = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, args,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // moveToNext runs before the size check, so with limit 3 the loop exits after the
            // third add, once the cursor has advanced to a fourth row it never reads; a limit of 0
            // or less returns an empty list.
            while (cursor != null && cursor.moveToNext() && pictures.size() < limit) {
                // An id of 42 gives the external images URI with /42 appended.
                String url = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
                pictures.add(new PictureDataModel(url, null, cursor.getString(1), cursor.getLong(2)));
            }
        } catch (Exception e) {
            // On any failure, the pictures added before it are still returned.
            e.printStackTrace();
        } finally {
            Utils.closeQuietly(cursor);
        }
        return pictures;
    }
}
