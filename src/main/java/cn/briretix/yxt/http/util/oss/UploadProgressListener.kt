package cn.briretix.yxt.http.util.oss

/**
 * 本地资源批量上传进度回调
 */
interface UploadProgressListener {

    /**
     * @param currentIndex 当前第几个
     * @param totalCount 上传总数
     * @param fileProgress 单个文件上传进度
     * @param fileName 当前上传的文件名
     */
    fun onProgress(currentIndex: Int, totalCount: Int, fileProgress: Int, fileName: String?)
}
