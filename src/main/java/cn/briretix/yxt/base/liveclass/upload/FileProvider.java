/*
 * The queue of files picked for upload into the user's folders. Each file carries its upload
 * state: 1 waiting, 2 uploading, 3 failed; a finished file leaves the queue. UploadFileManager
 * takes the next waiting file while none is uploading.
 */
package cn.briretix.yxt.base.liveclass.upload;

import android.text.TextUtils;

import cn.briretix.yxt.http.bean.filecommon.FileCommon;

import java.util.ArrayList;
import java.util.List;

public class FileProvider {
    private final List<FileCommon> files = new ArrayList<>();

    public synchronized void setQueue(List<FileCommon> fileCommons) {
        files.addAll(fileCommons);
    }

    public synchronized boolean hasNext() {
        return next() != null;
    }

    /** The first waiting file, or null. */
    public synchronized FileCommon next() {
        for (FileCommon file : files) {
            if (file.getUploadState() == 1) {
                return file;
            }
        }
        return null;
    }

    public synchronized boolean hasUploadingTask() {
        for (FileCommon file : files) {
            if (file.getUploadState() == 2) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeFile(FileCommon fileCommon) {
        files.remove(fileCommon);
    }

    public synchronized void finish() {
        files.clear();
    }

    /** The queued files of a folder, in any state. */
    public synchronized List<FileCommon> getFileList(String dirId) {
        List<FileCommon> list = new ArrayList<>();
        for (FileCommon file : files) {
            if (TextUtils.equals(file.getParentDirId(), dirId)) {
                list.add(file);
            }
        }
        return list;
    }

    /** The files of a folder still waiting or uploading. */
    public synchronized List<FileCommon> getUploadingFileList(String dirId) {
        List<FileCommon> list = new ArrayList<>();
        for (FileCommon file : getFileList(dirId)) {
            if (file.getUploadState() == 1 || file.getUploadState() == 2) {
                list.add(file);
            }
        }
        return list;
    }
}
