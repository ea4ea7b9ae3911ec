/*
 * Fetches the pop-up notice list for the user's organisation and publishes the result through two
 * LiveData fields: the response's list on success, or the error message on failure. The request
 * runs on an IO thread and its callbacks run on the main thread. Every subscription is held in one
 * CompositeDisposable, which is disposed when the ViewModel is cleared.
 */
package com.briretix.student.lib.clazz.notice.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.msg.GetPopupNoticeListReq
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.login.LoginStatusUtil
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class GetPopupNoticeListViewModel: ViewModel() {
    val successLiveData: MutableLiveData<List<Notice>> = MutableLiveData()
    val failureLiveData: MutableLiveData<String> = MutableLiveData()
    private val mDispose = CompositeDisposable()

    fun getPopupNoticeList() {
        // Guests get no request at all, so neither LiveData ever receives a value.
        if(LoginStatusUtil.isGuest()) {
            return
        }
        val disposable = RetrofitHelper.getService()
            .getPopupNoticeList(GetPopupNoticeListReq(LoginRespUtil.getUserOrgId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                YXTLog.i(TAG, it.toString())
                successLiveData.value = it.list
            }, {
                YXTLog.i(TAG, it.toString())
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
        private val TAG = GetPopupNoticeListViewModel::class.simpleName
    }
}
