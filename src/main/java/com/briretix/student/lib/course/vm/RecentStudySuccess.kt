/*
 * Handles a successful last-study query by wrapping the body in a LastStudyBean and applying it to
 * the tree.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.http.api.response.QueryLastStudyResponse
import com.briretix.student.lib.course.model.LastStudyBean
import retrofit2.Response

internal fun queryRecentStudyResult(
    resp: Response<QueryLastStudyResponse>,
    viewModel: CourseTaskViewModel
) {
    val lastStudy = resp.body()?.let { LastStudyBean(it) }
    // Cleared even when the body is null, which then passes null on.
    viewModel.mIsSettingRecentStudy = false
    viewModel.updateRecentStudyToTree(lastStudy)
}
