/*
 * Works on a new thread: each path is decoded, written as a JPEG under a random name in destDir,
 * and its quoted new path is added to a comma-separated result for the callback. Images that fail
 * to decode or save are left out of both the result and list_size.
 */
package cn.briretix.yxt.commonui.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import cn.briretix.yxt.util.logger.YXTLog;

/**
 * 把选中的图片缩到最长边 1920 像素以内、存成 jpg 到目标目录；结果是带引号、逗号分隔的新路径，
 * 每张的宽高（{"width":w,"height":h}）按同样顺序放在 list_size。
 */
public class CompressImageUtil {

    private static final String TAG = "CompressImageUtil";
    private static final int MAX_SIDE = 1920;

    /**
     * Cleared at the start of each run, so its entries belong only to the latest call.
     */
    public static final List<String> list_size = new ArrayList<>();

    public interface CompressCallBack {
        void success(String path);
    }

    public void compressImage(Context context, String destDir, List<String> paths, boolean compress, CompressCallBack callBack) {
        new Thread(() -> {
            // The lock covers the whole run, so two calls in flight run one after the other
            // instead of mixing their entries.
            synchronized (list_size) {
            list_size.clear();
            StringBuilder result = new StringBuilder();
            new File(destDir).mkdirs();
            for (String path : paths) {
                String saved = save(path, destDir, compress);
                if (saved == null) {
                    continue;
                }
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append('"').append(saved).append('"');
            }
            // The callback runs on the worker thread; if no image was saved, the result is an
            // empty string.
            callBack.success(result.toString());
            }
        }).start();
    }

    private String save(String path, String destDir, boolean compress) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample until the longest side fits: for a 4000x3000 image the longest side
        // goes 4000, then 2000, then 1000 at sample 4. When compress is false the sample stays 1.
        while (compress && Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            YXTLog.e(TAG, "decode failed " + path);
            return null;
        }
        File target = new File(destDir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 80 : 100, out);
        } catch (Exception e) {
            YXTLog.e(TAG, "save failed " + e);
            return null;
        }
        // Added only after the file is written, using the size of the sampled bitmap, so the
        // entries line up in order with the quoted paths.
        list_size.add("{\"width\":" + bitmap.getWidth() + ",\"height\":" + bitmap.getHeight() + "}");
        return target.getAbsolutePath();
    }
}
