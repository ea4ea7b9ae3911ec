/*
 * The requests of CourseTaskViewModel that no other file holds: collecting a task, the classes'
 * unread counts, the package's custom-learn setting, and what follows a progress report.
 */
package com.briretix.student.lib.course.vm

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.api.request.CourseTaskDetailRequest
import cn.briretix.yxt.http.api.request.UnReadNumReq
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addCollectJob(
    fileId: String?,
    packageId: Int?,
    viewModel: CourseTaskViewModel,
    privateId: String?,
    collectStatus: MutableLiveData<Boolean>
) {
    try {
        val response = RetrofitHelper.getHttpService().addCollect(CollectRequest(packageId?.toString(), null, fileId, 1, null))
        val favId = response.body()?._id ?: throw IllegalStateException("HTTP ${response.code()}")
        withContext(Dispatchers.Main) {
            // The task keeps the favourite's id, which uncollecting it names.
            viewModel.mTaskNodeMap[privateId]?.data?.fileCommon?.favId = favId
            collectStatus.value = true
        }
    } catch (e: Exception) {
        YXTLog.e(viewModel.TAG, "Collect course task failed. $e")
    }
}

internal suspend fun getUnreadNumberJob(groupIds: List<Int>, viewModel: CourseTaskViewModel) {
    try {
        val response = RetrofitHelper.getHttpService().getUnreadNumber(UnReadNumReq(groupIds))
        withContext(Dispatchers.Main) {
            response.body()?.let { viewModel.mUnreadData.value = it }
        }
    } catch (e: Exception) {
        YXTLog.e(viewModel.TAG, "Query unread number failed. $e")
    }
}

internal suspend fun getCustomLearnJob(packageId: Int, viewModel: CourseTaskViewModel) {
    try {
        val response = RetrofitHelper.getHttpService().getCourseTaskDetail(CourseTaskDetailRequest(packageId))
        withContext(Dispatchers.Main) {
            viewModel.mCustomLearn.value = response.body()?.customLearn ?: 0
        }
    } catch (e: Exception) {
        YXTLog.e(viewModel.TAG, "Query custom learn failed. $e")
    }
}

/** A report reached the server: the tree's progress (and with it the unlock order) is read again. */
internal fun notifyProgressSetOnMain(viewModel: CourseTaskViewModel) {
    viewModel.updateCourseTaskProgress()
}
