/*
 * Part of the stand-in for the kinsomy downloader (not the library): what the download manager
 * reports about a task, on the main looper.
 */
package com.green.kinsomy.downloader;

public interface DownloadTaskListener {
    void onDownloading(DownloadTask task);

    void onCompleted(DownloadTask task);

    /** code: the HTTP status, or -1 when the connection or the file failed. */
    void onError(DownloadTask task, int code);
}
