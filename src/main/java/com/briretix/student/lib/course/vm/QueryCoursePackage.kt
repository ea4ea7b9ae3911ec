/*
 * Loads course packages for mGroupId filtered by keyword, using the with-quit request only when
 * isQuitQuery is true, then on the main thread either publishes them to mPackageList and shows
 * content or shows packageEmptyTip.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.QueryCoursePackageRequest
import cn.briretix.yxt.http.api.request.QueryCoursePackageWithQuitRequest
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.course.model.CoursePackageBean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queryCoursePackageJob(isQuitQuery: Boolean?, viewModel: CourseTaskViewModel, keyword: String) = with(viewModel) {
    try {
        // A null or false isQuitQuery both take the plain request.
        val response = if (isQuitQuery == true) {
            RetrofitHelper.getHttpService().getCoursePackageWithQuit(QueryCoursePackageWithQuitRequest(mGroupId, keyword, isQuitQuery))
        } else {
            RetrofitHelper.getHttpService().getCoursePackage(QueryCoursePackageRequest(mGroupId, keyword))
        }
        withContext(Dispatchers.Main) {
            response.body()?.let {
                if (it.isEmpty()) {
                    showEmpty(getPackageEmptyTip())
                } else {
                    val list = kotlin.collections.ArrayList<CoursePackageBean>()
                    it.forEach { bean ->
                        list.add(CoursePackageBean(bean))
                    }
                    mPackageList.value = list
                    showContent()
                }
            } ?: showEmpty(getPackageEmptyTip())
        }
    } catch (e: Exception) {
        // On failure the previous mPackageList value is kept, but the empty tip is shown.
        showEmpty(getPackageEmptyTip())
        YXTLog.e(TAG, "Query course package failed. $e")
    }
}
