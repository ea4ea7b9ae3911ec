/*
 * Offline caches of course files for the logged-in user. A cache request makes a record on the
 * server, whose answer gives the address of the file's package (a zip); the downloader fetches it
 * into the user's folder below the local web server's root, and once complete it is unpacked into a
 * folder of the same base name and the zip is removed. The downloader's task table (one per user)
 * is the list of caches; a task's extra holds the directory id of its file. Progress goes to the
 * course-list listener and the batch-download listener, on the main thread.
 */
package cn.briretix.yxt.base.util.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.green.kinsomy.downloader.DownloadManager;
import com.green.kinsomy.downloader.DownloadTask;
import com.green.kinsomy.downloader.DownloadTaskListener;
import com.green.kinsomy.downloader.db.DbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import cn.briretix.yxt.base.localserver.LocalWebServer;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.LocalCacheRequest;
import cn.briretix.yxt.http.api.request.UserDownFileListRequest;
import cn.briretix.yxt.http.api.response.LocalCacheInfo;
import cn.briretix.yxt.http.bean.DownloadCourseBean;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class LocalCacheUtil {
    private static final String TAG = "LocalCacheUtil";
    /** Error code of a download that the free space can't hold. */
    public static final int ERROR_NO_SPACE = 7;
    /** Error code of a package that could not be unpacked. */
    public static final int ERROR_UNPACK = 6;

    private static LocalCacheUtil instance;

    /** The downloader's task table of this user. */
    public final String TABLE_ID;
    /** This user's folder below the local web server's root, e.g. "/12". */
    public final String USER_DIR;
    public final DownloadManager downloadManager;

    private final Context context;
    private final ExecutorService unpacker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnBatchDownloadListener courseDownloadListener;
    private OnBatchDownloadListener batchDownloadListener;

    public interface OnStartDownloadListener {
        default void onTaskCreated(DownloadTask task) {
        }

        void onStartSuccess();

        void onStartFailed(String msg);
    }

    public interface OnGetCacheInfoListener {
        void onGetCacheInfo(List<LocalCacheInfo> list);
    }

    private LocalCacheUtil(Context context, int userId) {
        this.context = context.getApplicationContext();
        TABLE_ID = String.valueOf(userId);
        USER_DIR = "/" + userId;
        downloadManager = new DownloadManager(this.context, TABLE_ID);
        downloadManager.setDownloadTaskListener(new DownloadTaskListener() {
            @Override
            public void onDownloading(DownloadTask task) {
                notifyDownloading(task);
            }

            @Override
            public void onCompleted(DownloadTask task) {
                downloadCompleted(task);
            }

            @Override
            public void onError(DownloadTask task, int code) {
                notifyError(task, code);
            }
        });
    }

    public static synchronized LocalCacheUtil getInstance() {
        if (instance == null) {
            instance = new LocalCacheUtil(YxtAppUtil.getContext(), LoginRespUtil.getBriretixUserId());
        }
        return instance;
    }

    public static synchronized boolean isEmpty() {
        return instance == null;
    }

    /** Forgets the user (logout): running downloads stop, the next getInstance reads the new user. */
    public void clear() {
        for (DownloadTask task : DbHelper.getInstance(context, TABLE_ID).getAllRecordTasks()) {
            if (task.getDownloadStatus() != DownloadTask.STATUS_COMPLETED) {
                downloadManager.stopTask(task, false);
            }
        }
        synchronized (LocalCacheUtil.class) {
            instance = null;
        }
        downloadManager.setDownloadTaskListener(null);
        unpacker.shutdown();
    }

    public void setOnCourseDownloadListener(OnBatchDownloadListener listener) {
        courseDownloadListener = listener;
    }

    public void setOnBatchDownloadListener(OnBatchDownloadListener listener) {
        batchDownloadListener = listener;
    }

    /** Asks the server for a cache record of the file, then downloads its package. */
    public void download(LocalCacheRequest request, OnStartDownloadListener listener) {
        if (request == null) {
            listener.onStartFailed("no request");
            return;
        }
        RetrofitHelper.getService().localCache(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    String dirId = bean.getDirId() != null ? bean.getDirId() : request.getDirId();
                    DownloadTask task = start(bean, dirId);
                    listener.onTaskCreated(task);
                    listener.onStartSuccess();
                }, error -> {
                    YXTLog.e(TAG, "download: " + error);
                    listener.onStartFailed(error.getMessage());
                });
    }

    /** Asks the server for a fresh address of the cache record id and downloads it again. */
    public void getDownloadUrl(String id, String fileId, OnStartDownloadListener listener) {
        RetrofitHelper.getService().getCacheDownloadUrl(new UserDownFileListRequest(new String[]{id}))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    DownloadTask old = findTask(id);
                    DownloadTask task = start(bean, old != null ? old.getExtra() : bean.getDirId());
                    if (listener != null) {
                        listener.onTaskCreated(task);
                        listener.onStartSuccess();
                    }
                }, error -> {
                    YXTLog.e(TAG, "getDownloadUrl: " + error);
                    DownloadTask old = findTask(id);
                    if (old != null) {
                        old.setDownloadStatus(DownloadTask.STATUS_ERROR);
                        notifyError(old, -1);
                    }
                    if (listener != null) {
                        listener.onStartFailed(error.getMessage());
                    }
                });
    }

    private DownloadTask start(DownloadCourseBean bean, String dirId) {
        String id = bean.getUserDownCacheId();
        File zip = new File(getUserRoot(), id + ".zip");
        zip.delete();
        DownloadTask task = downloadManager.addDownloadTask(getUserRoot().getPath(), id + ".zip", bean.getUrl(), id,
                0, dirId, bean.getFileId());
        downloadManager.startTask(task);
        return task;
    }

    private DownloadTask findTask(String id) {
        for (DownloadTask task : DbHelper.getInstance(context, TABLE_ID).getAllRecordTasks()) {
            if (task.getId().equals(id)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Unpacks a downloaded package into its folder and removes the zip; the listeners hear of it. A
     * package whose files declare more bytes than are free is not unpacked (ERROR_NO_SPACE).
     */
    public void downloadCompleted(DownloadTask task) {
        unpacker.execute(() -> {
            File zip = new File(task.getSaveDirPath(), task.getFileName());
            File dir = new File(task.getSaveDirPath(), baseName(task.getFileName()));
            try {
                if (unpackedSize(zip) > getAvailableStorageSpace()) {
                    // The zip stays, so a retry once there is room unpacks it without fetching it again.
                    task.setDownloadStatus(DownloadTask.STATUS_ERROR);
                    DbHelper.getInstance(context, TABLE_ID).saveTask(task);
                    notifyError(task, ERROR_NO_SPACE);
                    return;
                }
                unzip(zip, dir);
            } catch (IOException e) {
                YXTLog.e(TAG, "unpack " + zip + ": " + e);
                task.setDownloadStatus(DownloadTask.STATUS_ERROR);
                DbHelper.getInstance(context, TABLE_ID).saveTask(task);
                notifyError(task, ERROR_UNPACK);
                return;
            }
            zip.delete();
            task.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
            DbHelper.getInstance(context, TABLE_ID).saveTask(task);
            mainHandler.post(() -> {
                if (courseDownloadListener != null) {
                    courseDownloadListener.onCompleted(task);
                }
                if (batchDownloadListener != null) {
                    batchDownloadListener.onCompleted(task);
                }
            });
        });
    }

    private void notifyDownloading(DownloadTask task) {
        if (courseDownloadListener != null) {
            courseDownloadListener.onDownloading(task);
        }
        if (batchDownloadListener != null) {
            batchDownloadListener.onDownloading(task);
        }
    }

    private void notifyError(DownloadTask task, int code) {
        mainHandler.post(() -> {
            if (courseDownloadListener != null) {
                courseDownloadListener.onError(task, code);
            }
            if (batchDownloadListener != null) {
                batchDownloadListener.onError(task, code);
            }
        });
    }

    /** Every finished cache of the user, answered on a background thread. */
    public void getAllCacheInfo(OnGetCacheInfoListener listener) {
        unpacker.execute(() -> {
            List<LocalCacheInfo> list = new ArrayList<>();
            for (DownloadTask task : DbHelper.getInstance(context, TABLE_ID).getAllRecordTasks()) {
                if (task.getDownloadStatus() == DownloadTask.STATUS_COMPLETED && getDownloadFile(task) != null) {
                    list.add(new LocalCacheInfo(task.getFileId(), task.getExtra(),
                            USER_DIR + "/" + baseName(task.getFileName())));
                }
            }
            listener.onGetCacheInfo(Collections.unmodifiableList(list));
        });
    }

    private File getUserRoot() {
        return new File(LocalWebServer.getServerPath() + USER_DIR);
    }

    /** The unpacked folder of a task, or null when it is not there (not finished, or deleted). */
    public static File getDownloadFile(DownloadTask task) {
        File dir = new File(task.getSaveDirPath(), baseName(task.getFileName()));
        return dir.isDirectory() ? dir : null;
    }

    /** Whether the task's package (zip) lies on disk, downloaded but not yet unpacked. */
    public static boolean isZipFileExists(DownloadTask task) {
        return new File(task.getSaveDirPath(), task.getFileName()).isFile();
    }

    /** Free bytes where the caches are kept. */
    public static long getAvailableStorageSpace() {
        File root = new File(LocalWebServer.getServerPath());
        root.mkdirs();
        return root.getUsableSpace();
    }

    private static String baseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** The bytes that the package's files declare, which unpacking it takes. */
    private static long unpackedSize(File zip) throws IOException {
        long size = 0;
        try (ZipFile files = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(files.entries())) {
                size += Math.max(0, entry.getSize());
            }
        }
        return size;
    }

    private static void unzip(File zip, File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            byte[] buffer = new byte[64 * 1024];
            String dirPath = dir.getCanonicalPath();
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File target = new File(dir, entry.getName());
                String targetPath = target.getCanonicalPath();
                if (!targetPath.equals(dirPath) && !targetPath.startsWith(dirPath + File.separator)) {
                    throw new IOException("Entry outside " + dir + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
