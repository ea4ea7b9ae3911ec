/*
 * One file of "my downloads": its name, size, where it is (a file path or a MediaStore content
 * URI) and when it was last changed (ms).
 */
package cn.briretix.yxt.base.download

data class MyDownloadFileInfo(
    val name: String,
    val size: Long,
    val path: String,
    val lastModified: Long
)
