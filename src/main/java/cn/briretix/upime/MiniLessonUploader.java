/*
 * Uploads the files of a recorded mini lesson, one POST per file to the upload address with the
 * record id and token as query parameters, on a background thread; the listener hears the progress
 * and the outcome on the main thread.
 */
package cn.briretix.upime;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briretix.plogger.upime.UpimeLog;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MiniLessonUploader {
    private static final String TAG = "MiniLessonUploader";
    private final UploadMLParams params;
    private final IUploadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not kept, so the uploader holds no reference to it.
     */
    public MiniLessonUploader(Context context, UploadMLParams params, IUploadListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public boolean startUploading() {
        // Only plain files directly inside lessonDir are sent, and subfolders are skipped;
        // listFiles gives null for a missing or unreadable folder, so false comes back and no
        // thread starts. The order of the files is whatever listFiles returns.
        File[] files = new File(params.lessonDir).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return false;
        }
        // A true return only means the thread started; the outcome arrives later through the
        // listener.
        new Thread(() -> upload(files), TAG).start();
        return true;
    }

    private void upload(File[] files) {
        OkHttpClient client = new OkHttpClient();
        try {
            for (int i = 0; i < files.length; i++) {
                // A null token is sent as an empty value, and fileName lets each POST name the
                // file it carries.
                String url = Uri.parse(params.uploadUrl).buildUpon()
                        .appendQueryParameter("recordId", params.recordId)
                        .appendQueryParameter("token", params.token == null ? "" : params.token)
                        .appendQueryParameter("fileName", files[i].getName())
                        .build().toString();
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(files[i], MediaType.parse("application/octet-stream"))).build();
                try (Response response = client.newCall(request).execute()) {
                    // isSuccessful means a code from 200 to 299; any other code becomes an
                    // IOException, so the catch below stops the remaining files and reports it
                    // like a network error, e.g. "HTTP 500".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                }
                // Progress counts finished files by integer division: with 3 files it goes 33, 66,
                // 100.
                int percent = (i + 1) * 100 / files.length;
                post(() -> listener.onProgress(percent));
            }
            // The success callback gets the upload address itself, not a per-file URL.
            post(() -> listener.onSuccess(params.uploadUrl));
        } catch (IOException e) {
            UpimeLog.e(TAG, "upload failed: " + e);
            post(() -> listener.onFailed(e.getMessage()));
        }
    }

    /**
     * With a null listener, the callbacks are dropped but the upload still runs to the end.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
