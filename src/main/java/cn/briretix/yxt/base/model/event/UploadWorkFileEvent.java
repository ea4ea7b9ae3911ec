package cn.briretix.yxt.base.model.event;

import cn.briretix.yxt.http.api.response.UploadFileWorkResponse;

/** The marking screen has uploaded the annotated work file; the homework page records it. */
public class UploadWorkFileEvent {
    private final UploadFileWorkResponse result;

    public UploadWorkFileEvent(UploadFileWorkResponse result) {
        this.result = result;
    }

    public UploadFileWorkResponse getResult() {
        return result;
    }
}
