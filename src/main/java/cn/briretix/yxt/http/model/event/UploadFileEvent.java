/*
 * Posted when one queued upload ended: the server's or the error's message, and the file (its
 * upload state tells success, 0, from failure, 3).
 */
package cn.briretix.yxt.http.model.event;

import cn.briretix.yxt.http.bean.filecommon.FileCommon;

public class UploadFileEvent {
    public final String message;
    public final FileCommon fileCommon;

    public UploadFileEvent(String message, FileCommon fileCommon) {
        this.message = message;
        this.fileCommon = fileCommon;
    }
}
