/*
 * Hears of the offline cache downloads: progress, completion (downloaded and unpacked) and errors
 * (7: not enough free space, 6: the package could not be unpacked, else the downloader's code).
 */
package cn.briretix.yxt.base.util.download;

import com.green.kinsomy.downloader.DownloadTask;

public interface OnBatchDownloadListener {
    void onDownloading(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onError(DownloadTask task, int code);
}
