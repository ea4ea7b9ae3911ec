/*
 * Stand-in for com.green.kinsomy.downloader.DownloadTask of the kinsomy downloader (not the
 * library): one file download, as the store keeps it. The status numbers are the ones the
 * callers read: -1 to 3 on the way, 4 paused, 5 cancelled, 6 completed, 7 failed.
 */
package com.green.kinsomy.downloader;

public class DownloadTask {
    public static final int STATUS_INIT = -1;
    public static final int STATUS_QUEUE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_START = 2;
    public static final int STATUS_DOWNLOADING = 3;
    public static final int STATUS_PAUSE = 4;
    public static final int STATUS_CANCEL = 5;
    public static final int STATUS_COMPLETED = 6;
    public static final int STATUS_ERROR = 7;

    private String id;
    private String url;
    private String fileId;
    private int downloadStatus = STATUS_INIT;
    private long totalSize;
    private long completedSize;
    private String fileName;
    private String saveDirPath;
    private String extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
