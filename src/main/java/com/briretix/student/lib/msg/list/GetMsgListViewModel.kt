/*
 * Fetches the received or sent message list and posts the result, or the error text, to LiveData
 * on the main thread. Both fetch methods build the same MessageReq from mMaxId and mMinReturn and
 * differ only in the service endpoint. Because they share successLiveData, an observer cannot tell
 * which call a value came from. Disposables from both calls go into one CompositeDisposable, which
 * onCleared disposes.
 */
package com.briretix.student.lib.msg.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.MessageReq
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.util.logger.YXTLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 获取消息列表ViewModel
 * </pre>
 */
class GetMsgListViewModel : ViewModel() {

    companion object {
        private val TAG = GetMsgListViewModel::class.simpleName
    }

    /**
     * Stays 0 for the whole life of the ViewModel, so every request carries the same first
     * argument.
     */
    private var mMaxId = 0
    /**
     * Passed unchanged as the second MessageReq argument to both endpoints.
     */
    private val mMinReturn = -100

    private val mDispose = CompositeDisposable()

    val successLiveData: MutableLiveData<List<MsgEntity>> = MutableLiveData()
    val failureLiveData: MutableLiveData<String> = MutableLiveData()

    fun getReceivedMessage() {
        addTo(
            RetrofitHelper.getService()
                .getReceivedMessage(MessageReq(mMaxId, mMinReturn))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    YXTLog.i(TAG, it.toString())
                    successLiveData.value = it
                }, {
                    YXTLog.i(TAG, it.toString())
                    failureLiveData.value = it.message
                })
        )
    }

    /**
     * Same pipeline as getReceivedMessage, but it calls the sent-message endpoint.
     */
    fun getSentMessage() {
        addTo(
            RetrofitHelper.getService()
                .getSentMessage(MessageReq(mMaxId, mMinReturn))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    YXTLog.i(TAG, it.toString())
                    successLiveData.value = it
                }, {
                    YXTLog.i(TAG, it.toString())
                    failureLiveData.value = it.message
                })
        )
    }

    private fun addTo(disposable: Disposable) {
        mDispose.add(disposable)
    }

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }
}
