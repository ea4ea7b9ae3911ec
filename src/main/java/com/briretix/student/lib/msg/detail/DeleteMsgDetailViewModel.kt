/*
 * Deletes one message on the server and reports the outcome as a Boolean on the main thread.
 * delete wraps the id in an Observable, flatMaps it into the Retrofit delete call, runs that on
 * the IO scheduler and delivers true on success or false on any error. Each subscription is held
 * in a CompositeDisposable that onCleared disposes, so a pending request stops delivering once the
 * ViewModel is cleared.
 */
package com.briretix.student.lib.msg.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.DeleteMessageReq
import cn.briretix.yxt.util.logger.YXTLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 删除消息ViewModel
 * </pre>
 */
class DeleteMsgDetailViewModel : ViewModel() {

    companion object {
        private val TAG = DeleteMsgDetailViewModel::class.simpleName
    }

    /**
     * Set to true after a completed delete and to false after any error; the server's string reply
     * is only logged.
     */
    val successLiveData = MutableLiveData<Boolean>()
    val failureLiveData = MutableLiveData<String>()

    private val mDispose = CompositeDisposable()

    fun delete(messageId: Long) {
        addTo(
            Observable
                .just(messageId)
                .flatMap { deleteMessage(messageId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    YXTLog.i(TAG, it.toString())
                    successLiveData.value = true
                }, {
                    YXTLog.i(TAG, it.toString())
                    successLiveData.value = false
                })
            ,
        )
    }

    /**
     * 删除消息
     */
    private fun deleteMessage(messageId: Long): Observable<String> {
        return RetrofitHelper.getService().deleteMessage(DeleteMessageReq(messageId))
    }

    private fun addTo(disposable: Disposable) {
        mDispose.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }
}
