/*
 * Reports a file's viewing progress to the server from a coroutine, then notifies the view model
 * on the main thread.
 */
package com.briretix.student.lib.course.vm

import android.text.TextUtils
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setProgressJob(
    fileId: String?,
    isLive: Boolean,
    viewModel: CourseTaskViewModel
) {
    try {
        // An empty file id returns before any request, so no notification follows.
        if (TextUtils.isEmpty(fileId)) return
        val request = WkProgressRequest(fileId = fileId, isLive = isLive)
        val service = RetrofitHelper.getHttpService()
        service.setCourseTaskProgress(request)
        // Reached only after the request returns without throwing.
        withContext(Dispatchers.Main) {
            notifyProgressSetOnMain(viewModel)
        }
    } catch (e: Exception) {
        // Any exception, from the request or the notification, is logged and swallowed.
        YXTLog.e(viewModel.TAG, "Set course task progress failed. $e")
    }
}
