/*
 * Fetches one message's detail and publishes either the response or the error text through
 * LiveData on the main thread. getMessageInfo turns the MsgType into the numeric type the request
 * expects, sends it with the id through the Retrofit service on the IO scheduler, and observers of
 * successLiveData or failureLiveData receive the result. Subscriptions are collected in a
 * CompositeDisposable and disposed in onCleared.
 */
package com.briretix.student.lib.msg.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.MessageInfoReq
import cn.briretix.yxt.http.api.response.MessageDetailResp
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.msg.MsgType

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 消息详情ViewModel
 * </pre>
 */
class GetMsgDetailViewModel : ViewModel() {

    companion object {
        private const val SENT_MESSAGE = 1
        private const val RECEIVED_MESSAGE = 2
        private val TAG = GetMsgDetailViewModel::class.simpleName
    }

    private val mDispose = CompositeDisposable()

    val successLiveData = MutableLiveData<MessageDetailResp>()
    val failureLiveData = MutableLiveData<String>()

    fun getMessageInfo(messageId: Long, msgType: MsgType) {
        // Sent maps to 1 and every other value, here Received, to 2; for example MsgType.Received
        // with id 7 sends MessageInfoReq(7, 2).
        val type = if (MsgType.Sent == msgType) {
            SENT_MESSAGE
        } else {
            RECEIVED_MESSAGE
        }
        addTo(
            RetrofitHelper.getService()
                .getMessageInfo(MessageInfoReq(messageId, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    YXTLog.i(TAG, it.toString())
                    successLiveData.value = it
                }, {
                    YXTLog.i(TAG, it.toString())
                    // Throwable.message can be null, in which case observers receive null instead
                    // of text.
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
