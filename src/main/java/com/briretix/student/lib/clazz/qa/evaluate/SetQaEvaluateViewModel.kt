/*
 * Saves the student's rating (score and comment) of a question's answers; publishes whether it
 * was saved.
 */
package com.briretix.student.lib.clazz.qa.evaluate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.ask.QaEvaluateReq
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Only success or failure is published: true on success, false on any error.
 */
class SetQaEvaluateViewModel : ViewModel() {

    val resultLiveData = MutableLiveData<Boolean>()
    private val mDispose = CompositeDisposable()

    fun setQaEvaluate(isNew: Boolean, dirId: String, teacherId: Int, score: Int, comment: String) {
        // The isNew flag travels in the same request as the score and comment, together with the
        // dirId and teacherId that identify the rating.
        mDispose.add(RetrofitHelper.getService().setQaEvaluate(QaEvaluateReq(dirId, teacherId, score, comment, isNew))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resultLiveData.value = true }, { resultLiveData.value = false }))
    }

    override fun onCleared() {
        // Disposing cancels a pending save once the ViewModel's owner is gone.
        mDispose.dispose()
    }
}
