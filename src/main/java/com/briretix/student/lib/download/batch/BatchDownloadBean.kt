/*
 * Pairs a course item with its optional download task, a selection flag and one of four display
 * statuses. The status is worked out from the task's numeric state. Items without a task keep
 * whatever status was set on them.
 */
package com.briretix.student.lib.download.batch

import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import com.green.kinsomy.downloader.DownloadTask

data class BatchDownloadBean(
    var downloadTask: DownloadTask?,
    var downloadCourseBean: CourseTaskBean,
    var selected: Boolean = false,
    var status: Int = STATUS_NORMAL
) {
    companion object {
        const val STATUS_NORMAL = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_DOWNLOADED = 2
        const val STATUS_DOWNLOAD_ERROR = 3
    }

    fun refreshStatus() {
        val task = downloadTask ?: return
        when (task.downloadStatus) {
            -1, 0, 1, 2, 3 -> status = STATUS_DOWNLOADING

            5, 7 -> status = STATUS_DOWNLOAD_ERROR

            // For state 6 the item still counts as downloading while LocalCacheUtil reports a zip
            // file for the task. Any state not listed leaves the status unchanged.
            6 -> status = when {
                downloadTask?.let { LocalCacheUtil.isZipFileExists(it) } == true -> STATUS_DOWNLOADING
                else -> STATUS_DOWNLOADED
            }
            else -> {
            }
        }
        // 非普通状态下取消选中状态
        if (status != STATUS_NORMAL) {
            selected = false
        }
    }
}
