/*
 * Fetches one group notice for the logged-in user's organization and hands the outcome to
 * observers through two LiveData fields. getGroupNoticeOne runs the request on the IO scheduler
 * and delivers on the main thread, then sets either the response's notice or the error message.
 * Each subscription is added to a CompositeDisposable, and onCleared disposes it so pending
 * requests stop delivering.
 */
package com.briretix.student.lib.clazz.notice.tip

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.msg.GetGroupNoticeOneReq
import cn.briretix.yxt.http.api.msg.GetGroupNoticeOneResp
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class GetGroupNoticeOneViewModel : ViewModel() {

    val successLiveData = MutableLiveData<Notice>()
    val failureLiveData = MutableLiveData<String>()

    fun getGroupNoticeOne(groupId: Int) {
        RetrofitHelper.getService()
        .getGroupNoticeOne(
                GetGroupNoticeOneReq(LoginRespUtil.getUserOrgId(), groupId)
        )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ resp: GetGroupNoticeOneResp ->

        YXTLog.i(TAG, resp.toString())
        successLiveData.value = resp.notice

        }, { error: Throwable ->

        YXTLog.i(TAG, error.toString())
        // Throwable.message can be null, so observers may receive null instead of text.
        failureLiveData.value = error.message

        })
        .addTo(mDispose)
    }

    /**
     * A private extension, so a subscription chain can end in addTo and register itself for
     * disposal in one expression.
     */
    private fun Disposable.addTo(disposables: CompositeDisposable) {
        disposables.add(this)
    }

    private val mDispose = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // Disposing cancels in-flight requests so their callbacks no longer write to LiveData
        // after the owner is cleared.
        mDispose.dispose()
    }

    companion object {
        private val TAG = GetGroupNoticeOneViewModel::class.simpleName
    }

}
