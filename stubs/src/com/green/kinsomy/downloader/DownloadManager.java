/*
 * Stand-in for the download manager of the kinsomy downloader (not the library). It downloads
 * each started task's URL into saveDirPath/fileName on one background thread, resuming from the
 * bytes already there with an HTTP range request, keeps every task in the DbHelper store and
 * reports progress, completion and failure to its listener on the main looper.
 */
package com.green.kinsomy.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.green.kinsomy.downloader.db.DbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private final DbHelper store;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> stopped = new HashSet<>();
    private DownloadTaskListener listener;

    public DownloadManager(Context context, String tableId) {
        store = DbHelper.getInstance(context, tableId);
    }

    public void setDownloadTaskListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    /** Makes and stores a task; a task with the same id is replaced. */
    public DownloadTask addDownloadTask(String saveDirPath, String fileName, String url, String id,
            long totalSize, String extra, String fileId) {
        DownloadTask task = new DownloadTask();
        task.setSaveDirPath(saveDirPath);
        task.setFileName(fileName);
        task.setUrl(url);
        task.setId(id);
        task.setTotalSize(totalSize);
        task.setExtra(extra);
        task.setFileId(fileId);
        task.setDownloadStatus(DownloadTask.STATUS_INIT);
        store.saveTask(task);
        return task;
    }

    public void startTask(DownloadTask task) {
        synchronized (stopped) {
            stopped.remove(task.getId());
        }
        update(task, DownloadTask.STATUS_QUEUE);
        worker.execute(() -> download(task));
    }

    /** Stops the task after the current chunk; status 4 (paused) or, with cancel, 5. */
    public void stopTask(DownloadTask task, boolean cancel) {
        synchronized (stopped) {
            stopped.add(task.getId());
        }
        update(task, cancel ? DownloadTask.STATUS_CANCEL : DownloadTask.STATUS_PAUSE);
    }

    private boolean isStopped(DownloadTask task) {
        synchronized (stopped) {
            return stopped.contains(task.getId());
        }
    }

    private void download(DownloadTask task) {
        if (isStopped(task)) {
            return;
        }
        File file = new File(task.getSaveDirPath(), task.getFileName());
        HttpURLConnection connection = null;
        try {
            update(task, DownloadTask.STATUS_CONNECTING);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot make " + dir);
            }
            long done = file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            if (done > 0) {
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(task, code);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                done = 0;
            }
            long length = connection.getContentLengthLong();
            if (length >= 0) {
                task.setTotalSize(done + length);
            }
            task.setCompletedSize(done);
            update(task, DownloadTask.STATUS_START);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (isStopped(task)) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    task.setCompletedSize(task.getCompletedSize() + read);
                    update(task, DownloadTask.STATUS_DOWNLOADING);
                }
            }
            if (task.getTotalSize() <= 0) {
                task.setTotalSize(task.getCompletedSize());
            }
            update(task, DownloadTask.STATUS_COMPLETED);
        } catch (IOException e) {
            fail(task, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(DownloadTask task, int code) {
        task.setDownloadStatus(DownloadTask.STATUS_ERROR);
        store.saveTask(task);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onError(task, code);
            }
        });
    }

    private void update(DownloadTask task, int status) {
        task.setDownloadStatus(status);
        store.saveTask(task);
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (status == DownloadTask.STATUS_COMPLETED) {
                listener.onCompleted(task);
            } else if (status != DownloadTask.STATUS_PAUSE && status != DownloadTask.STATUS_CANCEL) {
                listener.onDownloading(task);
            }
        });
    }
}
