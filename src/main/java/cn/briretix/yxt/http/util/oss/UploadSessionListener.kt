package cn.briretix.yxt.http.util.oss

/**
 * 上传会话维度的回调。
 */
interface UploadSessionListener {

    /**
     * 本次上传会话失败时回调。
     */
    fun onUploadFailed()
}
