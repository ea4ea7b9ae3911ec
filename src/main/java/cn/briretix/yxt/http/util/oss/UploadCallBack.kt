/*
 * Turns the manager's success and failed calls into onSuccess with the list's last map, or an
 * empty map for an empty list, and onFailure; both do nothing by default.
 */
package cn.briretix.yxt.http.util.oss

/**
 * 一次上传（UploadToOssManager.uploadFiles / uploadFile）的结果。
 * success / failed 是管理器回调的形式；只关心结果的调用方实现 onSuccess / onFailure。
 */
interface UploadCallBack {
    fun success(requestId: String?, fileInfo: String?, list: ArrayList<Map<String, Any?>>) {
        onSuccess(list.lastOrNull() ?: emptyMap())
    }

    fun failed(errorCode: Int?, message: String?) {
        onFailure()
    }

    fun onSuccess(result: Map<String, Any?>) {}

    fun onFailure() {}
}
