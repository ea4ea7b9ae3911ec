/*
 * Reports one notice as read by sending its id together with the user's organisation id. The
 * request runs on an IO thread and its callbacks run on the main thread. The subscription is kept
 * in a CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.briretix.student.lib.clazz.notice.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.msg.ReadNoticeReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ReadNoticeViewModel: ViewModel() {
    val successLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val failureLiveData: MutableLiveData<String> = MutableLiveData()
    private val mDispose = CompositeDisposable()

    fun setRead(id: String) {
        val disposable = RetrofitHelper.getService()
            .readNotice(ReadNoticeReq(LoginRespUtil.getUserOrgId(), id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                YXTLog.i(TAG, it.toString())
                // Success only sets true, and the response itself is just logged.
                successLiveData.value = true
            }, {
                YXTLog.i(TAG, it.toString())
                // Errors publish the throwable's message, which may be null.
                failureLiveData.value = it.message
            })
        disposable.addTo(mDispose)
    }

    private fun Disposable.addTo(disposables: CompositeDisposable) {
        disposables.add(this)
    }

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }

    companion object {
        private val TAG = ReadNoticeViewModel::class.simpleName
    }
}
