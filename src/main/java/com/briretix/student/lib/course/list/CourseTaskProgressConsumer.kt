/*
 * Copies watch counts and progress from a task-progress response onto the matching file nodes, and
 * marks a node completed once its progress reaches 100. If the course is locked, it sets layer
 * levels from 0 and requests the unlock-watch list for the directory held in dirId. It then
 * reposts courseDetailList so observers run again.
 */
package com.briretix.student.lib.course.list

import android.text.TextUtils
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.http.api.response.GetCourseTaskProgressResponse
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.course.CourseProgressBean
import io.reactivex.rxjava3.functions.Consumer
import kotlin.jvm.internal.Ref

class CourseTaskProgressConsumer(private val fileNodes: List<ExtendedNode<FileCommon>>?,
        private val viewModel: MaterialViewModel,
                                 private val dirId: Ref.ObjectRef<String>
) : Consumer<GetCourseTaskProgressResponse> {
    override fun accept(it: GetCourseTaskProgressResponse) {
        // The cast expects every item in the response list to be a CourseProgressBean.
        val list = it.list as List<CourseProgressBean>
        fileNodes?.forEach { node ->
            list?.forEach { fileRecord ->
                if (node.data._id != null && TextUtils.equals(node.data._id, fileRecord.fileId)) {
                    node.data.availWatchTimes = fileRecord.availWatchTimes
                    node.data.watchProgress = fileRecord.watchProgress
                    // Progress below 100 never clears the flag, so a completed node stays
                    // completed.
                    if (fileRecord.watchProgress >= 100) {
                        node.data.completed = true
                    }
                }
            }
        }

        if (viewModel.isLocked()) {
            viewModel.setLayerLevel(0, viewModel.courseDetailList.value)
            // dirId is read through the Ref at call time, so the request uses whatever value the
            // holder has by then.
            viewModel.getUnlockWatch(dirId.element)
        }

        viewModel.courseDetailList.postValue(viewModel.courseDetailList.value)
    }
}
