/*
 * One row of the downloaded courses: the local download task and the server's record of the cache
 * (validity, watch count, names).
 */
package com.briretix.student.lib.download.my.course

import cn.briretix.yxt.http.bean.DownloadCourseBean
import com.green.kinsomy.downloader.DownloadTask

data class DownloadBean(
    var downloadTask: DownloadTask,
    var downloadCourseBean: DownloadCourseBean,
    var selected: Boolean = false
)
