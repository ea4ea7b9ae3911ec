/*
 * Applies a successful task progress query to the task tree, choosing how locks are set by whether
 * private ids were given, then republishes the task list.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.http.api.response.QueryCourseTaskProgressResponse
import retrofit2.Response

internal fun queryCourseTaskProgressResult(
    resp: Response<QueryCourseTaskProgressResponse>,
    privateIds: ArrayList<Int>?,
    viewModel: CourseTaskViewModel
) {
    val task = resp.body()?.toBean()
    // With private ids, locks come from updateLockToTree; otherwise they come from the response's
    // watchSort order.
    if (privateIds != null && privateIds.isNotEmpty()) {
        viewModel.convertProgressToTree(false, task)
        viewModel.updateLockToTree()
    } else {
        viewModel.convertProgressToTree(true, task)
        // mWatchSort is replaced only when watchSort is present; a null task or watchSort keeps
        // the old order.
        task?.watchSort?.let {
            viewModel.mWatchSort.clear()
            viewModel.mWatchSort.addAll(it)
            viewModel.convertLockToTree(it)
        }
    }
    // Setting the same list again notifies observers that its nodes changed (set, not posted: a
    // post would land after a tree set meanwhile and put back the list it held, none at first).
    viewModel.mCourseTaskList.value = viewModel.mCourseTaskList.value
}
