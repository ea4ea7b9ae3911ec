/*
 * One offline cache record of the user as the server answers it: the cached file, where it lies,
 * the address of its package, how long it stays valid (validTime in ms, validState 1 = for ever)
 * and how many times it may still be watched (-1 = no limit).
 */
package cn.briretix.yxt.http.bean

class DownloadCourseBean {
    var userDownCacheId: String? = null
    var fileId: String? = null
    var dirId: String? = null
    var fileName: String? = null
    var originFileCommonId: String? = null
    var url: String? = null
    var validTime: Long = 0
    var validState: Int = 0
    var availWatchTimes: Int = -1
}
