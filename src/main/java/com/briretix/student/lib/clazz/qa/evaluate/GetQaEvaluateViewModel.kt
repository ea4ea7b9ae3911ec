/*
 * Loads the student's rating of a question's answers; the answer or the error's message is
 * published.
 */
package com.briretix.student.lib.clazz.qa.evaluate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.ask.QaEvaluateReq
import cn.briretix.yxt.http.ask.QaEvaluateResp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Results go out through LiveData, so an observer that subscribes again after a configuration
 * change still gets the latest rating or error.
 */
class GetQaEvaluateViewModel : ViewModel() {

    val successLiveData = MutableLiveData<QaEvaluateResp>()
    /**
     * This holds the throwable's message, which can itself be null.
     */
    val failureLiveData = MutableLiveData<String?>()
    private val mDispose = CompositeDisposable()

    fun getQaEvaluate(dirId: String, teacherId: Int) {
        // Because the result is observed on the main thread, LiveData.value can be set directly.
        // Each call adds one more subscription.
        mDispose.add(RetrofitHelper.getService().getQaEvaluate(QaEvaluateReq(dirId, teacherId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successLiveData.value = it }, { failureLiveData.value = it.message }))
    }

    override fun onCleared() {
        // Disposing cancels any pending request when the owner of the ViewModel is finished.
        mDispose.dispose()
    }
}
