/*
 * Fetches a stored file (a course material, a class file) into the app's cache: its location is
 * an address, absolute or on the app's server (the object storage under /oss/). The callback runs
 * on the main thread with the local path, or reports the failure.
 */
package cn.briretix.yxt.http.util.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.util.logger.YXTLog;
import okhttp3.ResponseBody;
import retrofit2.Response;

public final class OSSHelper {
    private static final String TAG = "OSSHelper";

    public interface OSSCallback {
        void onSuccess(String localPath);

        void onError();
    }

    private OSSHelper() {
    }

    /**
     * @param extra the file's MIME type or location path, which the address does not need here
     */
    public static void downloadFile(Context context, String fileName, String location, String extra,
            OSSCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(fileName)) {
            main.post(callback::onError);
            return;
        }
        File dir = new File(context.getCacheDir(), "oss_download");
        File target = new File(dir, fileName.replace("/", "@"));
        new Thread(() -> {
            try {
                Response<ResponseBody> response = RetrofitHelper.getService().downloadFile(location).execute();
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null || !dir.isDirectory() && !dir.mkdirs()) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                main.post(() -> callback.onSuccess(target.getAbsolutePath()));
            } catch (Exception e) {
                YXTLog.e(TAG, "download " + location + " failed: " + e);
                main.post(callback::onError);
            }
        }, TAG).start();
    }
}
