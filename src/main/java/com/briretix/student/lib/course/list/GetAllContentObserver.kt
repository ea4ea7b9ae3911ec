/*
 * Hands a loaded file list to the view model according to the request type it was built with.
 * Recent-study lists are stored under the directory id, while unlock-watch lists are processed and
 * the course tree is republished. Any other type only shows the content.
 */
package com.briretix.student.lib.course.list

import cn.briretix.yxt.http.bean.filecommon.FileCommon
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class GetAllContentObserver(
    private val type: String,
    private val viewModel: MaterialViewModel,
    private val dirId: String
) : Observer<List<FileCommon>> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: List<FileCommon>) {
        if (type == MaterialViewModel.COURSE_RECENT_STUDY) {//最近学习
            viewModel.insertLastReadFiles(dirId, t)
        } else if (type == MaterialViewModel.COURSE_UNLOCK_WATCH) {//看一看
            viewModel.processUnlockWatchFiles(t)
            viewModel.updateUnlockWatchState(viewModel.courseDetailList.value)
            // Posting the same list object again makes observers of courseDetailList run after its
            // nodes were changed in place.
            viewModel.courseDetailList.postValue(viewModel.courseDetailList.value)
        }

        viewModel.showContent()
    }

    override fun onError(e: Throwable) {
        viewModel.showContent()
    }

    override fun onComplete() {}
}
