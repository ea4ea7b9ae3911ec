/*
 * Decides whether a local server is needed: true when any listed node's fileId has cache info,
 * false for a null or empty list, and the result is posted to mNeedStartServer.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.util.logger.YXTLog

internal fun judgeIsNeedStartServerJob(list: List<ExtendedNode<CourseTaskBean>>?, viewModel: CourseTaskViewModel) = with(viewModel) {
    var hasLocal = false
    list?.forEach { node ->
        val cache = getCacheInfo(node.data?.fileId)
        if (cache != null) {
            YXTLog.i(TAG, "Start local server")
            hasLocal = true
        }
    }
    mNeedStartServer.postValue(hasLocal)
}
