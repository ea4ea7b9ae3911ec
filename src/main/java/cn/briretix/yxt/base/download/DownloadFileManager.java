/*
 * Downloads a list of files one after another on a single background thread, writing each response
 * body to its bean's absolutePath through the shared OkHttp client. Each request runs
 * synchronously on that worker. After each success a progress percentage is posted to the main
 * thread, and the first failure posts onFailed and drops the rest. Because the executor has one
 * thread, separate downloadFile calls queue up and never overlap.
 */
package cn.briretix.yxt.base.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.util.logger.YXTLog;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 依次下载一组文件到各自的 absolutePath；进度是已完成文件的百分比，回调都在主线程。
 * 任一文件失败即停止并回调 onFailed（code 为 HTTP 状态码，读写异常为 -1）。
 */
public class DownloadFileManager {

    private static final String TAG = "DownloadFileManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile DownloadFileManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onSuccess();

        void onFailed(int code, DownloadFileBean bean);

        void onProgress(Integer progress);
    }

    public static DownloadFileManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadFileManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadFileManager();
                }
            }
        }
        return sInstance;
    }

    public void downloadFile(List<DownloadFileBean> files, DownloadListener listener) {
        // The batch works on a copy, so later changes to the caller's list do not affect it; a
        // null list throws here on the caller's thread.
        final List<DownloadFileBean> list = new ArrayList<>(files);
        mExecutor.execute(() -> {
            for (int i = 0; i < list.size(); i++) {
                DownloadFileBean bean = list.get(i);
                int code = download(bean);
                if (code != 0) {
                    YXTLog.e(TAG, "download failed " + code + " " + bean.getUrl());
                    mMainHandler.post(() -> listener.onFailed(code, bean));
                    return;
                }
                // For 3 files this gives 33, 66 and 100; integer division rounds down, and the
                // last file always gives 100.
                final int progress = (i + 1) * 100 / list.size();
                mMainHandler.post(() -> listener.onProgress(progress));
            }
            // Posted once every file has succeeded; an empty list posts only onSuccess.
            mMainHandler.post(listener::onSuccess);
        });
    }

    /** 0 成功；HTTP 失败为状态码；读写异常为 -1。 */
    private int download(DownloadFileBean bean) {
        Request request = new Request.Builder().url(bean.getUrl()).build();
        try (Response response = DataService.getService().getHttpClient().newCall(request).execute()) {
            // A 2xx reply with no body returns its code, for example 200, and downloadFile treats
            // any nonzero code as a failure.
            if (!response.isSuccessful() || response.body() == null) {
                return response.code();
            }
            File target = new File(bean.getAbsolutePath());
            File parent = target.getParentFile();
            if (parent != null) {
                // The result of mkdirs is ignored; if the folder can't be made, FileOutputStream
                // throws and the method returns -1.
                parent.mkdirs();
            }
            // Any existing file at the target path is overwritten.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
            return 0;
        } catch (Exception e) {
            YXTLog.e(TAG, "download exception " + e);
            return -1;
        }
    }
}
