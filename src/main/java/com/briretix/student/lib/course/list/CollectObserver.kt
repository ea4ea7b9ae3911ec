/*
 * Forwards each collection response from an RxJava stream into a LiveData, ignoring subscription,
 * errors and completion.
 */
package com.briretix.student.lib.course.list

import androidx.lifecycle.MutableLiveData
import cn.briretix.yxt.http.api.response.CollectionResponse
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class CollectObserver(private val collectLiveData: MutableLiveData<CollectionResponse>) : Observer<CollectionResponse> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: CollectionResponse) {
        // Assigning value directly rather than posting it means onNext has to run on the main
        // thread.
        collectLiveData.value = t
    }

    override fun onError(e: Throwable) {
    }

    override fun onComplete() {}
}
