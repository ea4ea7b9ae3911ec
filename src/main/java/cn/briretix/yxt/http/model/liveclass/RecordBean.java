/*
 * The page's request to the native recorder: the names of its success and failure callbacks.
 */
package cn.briretix.yxt.http.model.liveclass;

public class RecordBean {
    private String onSuccess;
    private String onFailed;

    public String getOnSuccess() {
        return onSuccess;
    }

    public String getOnFailed() {
        return onFailed;
    }
}
