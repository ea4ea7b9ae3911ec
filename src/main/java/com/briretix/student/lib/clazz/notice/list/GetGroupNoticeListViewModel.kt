/*
 * Fetches the notice list of one class group for the current user's organisation and hands the
 * result to observers through two LiveData fields. getClassNoticeList sends the request on an IO
 * thread and delivers the outcome on the main thread. Each subscription is kept in a shared
 * CompositeDisposable that onCleared disposes, so no callback runs after the ViewModel is gone.
 */
package com.briretix.student.lib.clazz.notice.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.msg.GetGroupNoticeListReq
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * 获取班级公告列表接口
 */
class GetGroupNoticeListViewModel : ViewModel() {

    /**
     * Receives the list field of each successful response, set on the main thread.
     */
    val successLiveData: MutableLiveData<List<Notice>> = MutableLiveData()
    /**
     * Receives the error's message, which is null when the throwable carries none.
     */
    val failureLiveData: MutableLiveData<String?> = MutableLiveData()

    private val mDispose = CompositeDisposable()

    /**
     * Each call starts a separate request, so two calls can post two results in arrival order.
     */
    fun getClassNoticeList(groupId: Int) {
        RetrofitHelper.getService().getGroupNoticeList(GetGroupNoticeListReq(LoginRespUtil.getUserOrgId(), groupId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                YXTLog.i(TAG, it.toString())

                successLiveData.value = it.list
            }, {
                YXTLog.i(TAG, it.toString())

                failureLiveData.value = it.message
            }).addTo(mDispose)
    }

    private fun Disposable.addTo(disposables: CompositeDisposable) {
        disposables.add(this)
    }

    override fun onCleared() {
        super.onCleared()

        mDispose.dispose()
    }

    companion object {
        private val TAG = GetGroupNoticeListViewModel::class.simpleName
    }
}
