/*
 * Loads the group list for the current user and publishes it, or the error text, through LiveData
 * on the main thread. getGroupList reads the user id from LoginRespUtil each time it is called,
 * then issues the Retrofit request on the IO scheduler. The subscription is kept in a
 * CompositeDisposable, which onCleared disposes so no result arrives after the ViewModel is
 * cleared.
 */
package com.briretix.student.lib.msg.list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupReq
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * <pre>
 *     desc   : 获取群组列表数据ViewModel
 * </pre>
 */
class GetGroupListViewModel : ViewModel() {

    companion object {
        private val TAG = GetGroupListViewModel::class.simpleName
    }

    val successLiveData = MutableLiveData<List<TeacherGroupEntity>>()
    val failureLiveData = MutableLiveData<String>()

    private val mDispose = CompositeDisposable()

    /**
     * Each call starts a separate request; calls are not merged, and whichever result arrives last
     * overwrites the LiveData value.
     */
    fun getGroupList() {
        addTo(
            RetrofitHelper.getService()
                .getGroups(GroupReq(LoginRespUtil.getBriretixUserId()))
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
