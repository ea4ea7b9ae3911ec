/*
 * Progress and outcome of a mini-lesson upload.
 */
package cn.briretix.upime;

public interface IUploadListener {
    void onProgress(int percent);

    void onSuccess(String url);

    void onFailed(String message);
}
