/*
 * The requests of CourseTaskViewModel that no other file holds: collecting a task, the classes'
 * unread counts, the package's custom-learn setting (with which the loaded tree goes out), and
 * what follows a progress report.
 */
package com.briretix.student.lib.course.vm

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.api.request.CourseTaskDetailRequest
import cn.briretix.yxt.http.api.request.UnReadNumReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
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
    val customLearn = try {
        RetrofitHelper.getHttpService().getCourseTaskDetail(CourseTaskDetailRequest(packageId)).body()?.customLearn ?: 0
    } catch (e: Exception) {
        YXTLog.e(viewModel.TAG, "Query custom learn failed. $e")
        0
    }
    withContext(Dispatchers.Main) {
        with(viewModel) {
            mCustomLearn.value = customLearn
            // The last step of loading the tasks: the tree goes out (without what needs no study
            // when the package lets mastered content hide and the learner hides it), then its
            // progress and locks, and the learner's last study, are read.
            val tree = treeNode?.toMutableList() ?: mutableListOf()
            mCourseTaskList.value = if (isShowMasteredStudy()) convertNoNeedStudyTree(tree) else tree
            isShowAllMastered()
            showContent()
            queryCourseTaskProgress(null)
            if (LoginRespUtil.isStudent()) {
                queryRecentStudy()
            }
        }
    }
}

/** A report reached the server: the tree's progress (and with it the unlock order) is read again. */
internal fun notifyProgressSetOnMain(viewModel: CourseTaskViewModel) {
    viewModel.updateCourseTaskProgress()
}
