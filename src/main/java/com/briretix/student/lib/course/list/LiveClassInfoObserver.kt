/*
 * Stores a fetched live-class response in the view model, after replacing its name with the one
 * given when the observer was built.
 */
package com.briretix.student.lib.course.list

import cn.briretix.yxt.http.model.CourseLiveClassResp
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class LiveClassInfoObserver(
    private val name: String,
    private val viewModel: MaterialViewModel
) : Observer<CourseLiveClassResp> {
    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: CourseLiveClassResp) {
        t.name = name
        // Because setValue is used here, onNext has to run on the main thread.
        viewModel.courseLiveClassInfo.value = t
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {}
}
