/*
 * Handles a successful course statistic query by converting the response body to a bean, storing
 * its total and passing it to convertCourseStatistic.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.http.api.response.QueryCourseStatisticResponse
import cn.briretix.yxt.util.logger.YXTLog
import retrofit2.Response

internal fun queryCourseStatisticResult(
    viewModel: CourseTaskViewModel,
    resp: Response<QueryCourseStatisticResponse>
) {
    YXTLog.i(viewModel.TAG, "Query course statistic success.")
    val task = resp.body()?.toBean()
    // A null body or bean skips both updates, so the previous total stays.
    task?.let {
        viewModel.mTotal = it.total
        viewModel.convertCourseStatistic(it)
    }
}
