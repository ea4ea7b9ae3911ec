/*
 * Applies a successful favourite removal on the main thread by finding the task's node by private
 * id, setting its favId to an empty string and setting collect status to false.
 */
package com.briretix.student.lib.course.vm

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.util.logger.YXTLog

internal fun applyUncollectResult(
    viewModel: CourseTaskViewModel,
    privateId: String?,
    collectStatus: MutableLiveData<Boolean>
) {
    (viewModel.mTaskNodeMap[privateId] as? ExtendedNode)?.let {
        val courseTaskBean = it.data as? CourseTaskBean
        val fileCommon = courseTaskBean?.fileCommon
        // A missing node, data that is not a CourseTaskBean or a null fileCommon skips this step
        // silently.
        fileCommon?.let { bean ->
            bean.favId = ""
        }
    }
    // Set to false even when no node was found.
    collectStatus.value = false

    YXTLog.i(viewModel.TAG, "Cancel course task collect success.")
}
