/*
 * Copies fetched progress records onto the matching nodes of the course tree, then plays the file.
 * At the root it walks the top-level nodes of courseDetailList. Otherwise it finds the parent
 * directory node by the file's parentDirId and updates only that node's children. A record matches
 * a node when its fileId equals the node's file _id.
 */
package com.briretix.student.lib.course.list

import androidx.fragment.app.Fragment
import cn.briretix.yxt.http.api.response.FileProgressResp
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class CourseProgressObserver(
        private val isRoot: Boolean,
        private val viewModel: MaterialViewModel,
        private val file: FileCommon?,
        private val fragment: Fragment?,
        private val id: String,
        private val xFileId: String
) : Observer<List<FileProgressResp>> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(collections: List<FileProgressResp>) {
        if (isRoot) {
            viewModel.courseDetailList.value?.forEach { courseDetail ->
                collections?.forEach { collect ->
                    if (collect.fileId == courseDetail.data?._id) {
                        courseDetail.data?.lastProgress = collect.lastProgress
                        courseDetail.data?.progress = collect.progress
                    }
                }
            }
        } else {
            // If no parent node is found, no progress is copied, but the file is still played.
            val pNode = viewModel.queryNode(file?.parentDirId, viewModel.courseDetailList.value)
            pNode?.sons?.forEach { courseDetail ->
                collections?.forEach { collect ->
                    if (collect.fileId == courseDetail.data?._id) {
                        courseDetail.data?.lastProgress = collect.lastProgress
                        courseDetail.data?.progress = collect.progress
                    }
                }
            }

        }
        // Playback runs on every emission, after the progress values are copied, whether or not
        // any record matched.
        viewModel.playCommonFile(fragment?.context, id, xFileId, file)
    }

    override fun onError(e: Throwable) {
        // On error the file is not played and only a log line is written.
        YXTLog.e(viewModel.TAG, "Obtain the learning progress of the current node error. $e")
    }

    override fun onComplete() {}
}
