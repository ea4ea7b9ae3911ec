/*
 * Fetches live-class detail for liveclassId over HTTP, then on the main thread builds a
 * ClassDetailBean, fills any missing timetable times from the node's task data, and passes it to
 * enterLiveClass.
 */
package com.briretix.student.lib.course.vm

import androidx.fragment.app.FragmentActivity

import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.QueryClassDetailRequest
import cn.briretix.yxt.http.model.ClassDetailBean
import cn.briretix.yxt.util.logger.YXTLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queryClassDetailJob(liveclassId: Int, viewModel: CourseTaskViewModel, node: ExtendedNode<CourseTaskBean>, activity: FragmentActivity?) = with(viewModel) {
    try {
        val req = QueryClassDetailRequest(liveclassId)
        val response = RetrofitHelper.getHttpService().queryClassDetail(req)
        withContext(Dispatchers.Main) {
            YXTLog.i(TAG, "Query class detail success.")
            val classDetailBean = response.body()?.let { resBean ->
                ClassDetailBean(resBean)
            }
            node.data?.let {
                // Task start and end times only fill gaps, so times returned by the server win;
                // with a null body classDetailBean is null and nothing is set.
                if (classDetailBean?.timeTable?.beginTime == null) classDetailBean?.timeTable?.beginTime = it.startTime
                if (classDetailBean?.timeTable?.endTime == null) classDetailBean?.timeTable?.endTime = it.endTime
            }
            enterLiveClass(activity, classDetailBean, node)
        }
    } catch (e: Exception) {
        // Any failure, including one thrown inside enterLiveClass, is only logged and the class is
        // not entered.
        YXTLog.e(TAG, "Query class detail failed. $e")
    }
}
