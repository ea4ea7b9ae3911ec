/*
 * Groups the device's external images into albums for a picker. getGalleryList wraps a blocking
 * MediaStore query in an Observable that emits one list and then completes. getGalleryListPath
 * walks the rows newest first, keeps the first row of each bucket as that album's cover and counts
 * the rest. A failed query gives an empty list rather than an error.
 */
package net.evtatec.image.picturelib.task;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.evtatec.image.picturelib.model.GalleryListModel;
import net.evtatec.image.picturelib.rx.ObservableWrapper;
import net.evtatec.image.picturelib.utils.Utils;

public class GalleryTask {

    private static final String[] GALLERY_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };

    /**
     * Four OR'ed MIME tests, one for each entry of IMAGE_SELECTION_ARGS, so the two must keep the
     * same length and order.
     */
    private static final String IMAGE_SELECTION = MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

    private static final String[] IMAGE_SELECTION_ARGS = {"image/jpg", "image/jpeg", "image/png", "image/gif"};

    public static Observable<List<GalleryListModel>> getGalleryList(final ContentResolver resolver){
        return ObservableWrapper.create(new ObservableOnSubscribe<List<GalleryListModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GalleryListModel>> e) throws Exception {
                try {
                    // The query runs synchronously while subscribing, and getGalleryListPath
                    // catches its own exceptions, so a failed query arrives as an empty list, not
                    // through onError.
                    e.onNext(getGalleryListPath(resolver));
                    e.onComplete();
                }catch (Exception ex){
                    e.onError(ex);
                }
            }
        });
    }

    private static List<GalleryListModel> getGalleryListPath(ContentResolver resolver){
        Cursor cursor = null;
        try {
            // Sorting by DATE_MODIFIED descending makes the first row seen for each bucket its
            // newest image, and that row becomes the album cover.
            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    GALLERY_PROJECTION,
                    IMAGE_SELECTION,
                    IMAGE_SELECTION_ARGS,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if(cursor == null){
                return new ArrayList<>();
            }
            int columnId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int columnBucketId = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int columnBucketName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            // 取到所有数据列后，我们需要一个Map，Key为BUCKET_ID，Value为相册数据
            Map<String,GalleryListModel> datas = new LinkedHashMap<>();
            // 遍历结果
            while (cursor.moveToNext()) {
                // 取当前相册Id
                String bucketId = cursor.getString(columnBucketId);
                // Rows without a bucket id can't be grouped, so they are skipped and add to no
                // album's count.
                if(TextUtils.isEmpty(bucketId)){
                    continue;
                }
                GalleryListModel model = datas.get(bucketId); // 查找已有数据并进行累加
                if (model == null) {
                    long id = cursor.getLong(columnId);
                    // 从Id构建出原图Url
                    Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    String bucketName = cursor.getString(columnBucketName);
                    // Falls back to the bucket id so the album still gets a label.
                    if(TextUtils.isEmpty(bucketName)){
                        bucketName = bucketId;
                    }
                    // LinkedHashMap keeps insertion order, so albums are ordered by their newest
                    // image: rows A, B, A give [A with count 2, B with count 1].
                    datas.put(bucketId, new GalleryListModel(bucketName, 1, imageUri.toString(), bucketId));
                } else {
                    model.mPictureCount++;
                }
            }
            // 返回ArrayList
            return new ArrayList<>(datas.values());
        }catch (Exception e){
            // The error is logged, the cursor is closed in finally, and the method then returns an
            // empty list.
            e.printStackTrace();
        }finally {
            Utils.closeQuietly(cursor);
        }
        return new ArrayList<>();
    }
}
