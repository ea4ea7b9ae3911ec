/*
 * Watch progress of a micro lesson as the player page hands it over: the file and its directory,
 * the position reached and the one before, the time watched and how many times it was opened.
 */
package cn.briretix.yxt.base.model

data class WatchProgressBean(
    var dirId: String? = null,
    var fileId: String? = null,
    var progress: Int? = null,
    var lastProgress: Int? = null,
    var watchDuration: Int? = null,
    var readCount: Int? = null
)
