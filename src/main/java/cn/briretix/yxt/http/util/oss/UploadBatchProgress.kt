/*
 * Pairs a batch's current item number with its total count.
 */
package cn.briretix.yxt.http.util.oss

data class UploadBatchProgress(
    val currentIndex: Int, // 当前序号
    val totalCount: Int // 总条数
)
