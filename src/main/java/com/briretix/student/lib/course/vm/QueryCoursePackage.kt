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

private suspend fun CourseTaskViewModel.queryCoursePackage(isQuitQuery: Boolean?, keyword: String) {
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
                    showEmpty(packageEmptyTip)
                } else {
                    val list = kotlin.collections.ArrayList<CoursePackageBean>()
                    it.forEach { bean ->
                        list.add(CoursePackageBean(bean))
                    }
                    mPackageList.value = list
                    showContent()
                }
            } ?: showEmpty(packageEmptyTip)
        }
    } catch (e: Exception) {
        // On failure the previous mPackageList value is kept, but the empty tip is shown.
        showEmpty(packageEmptyTip)
        YXTLog.e(TAG, "Query course package failed. $e")
    }
}
