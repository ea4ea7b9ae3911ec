/*
 * Loads the locally recorded download tasks from the database, asks the server for course info for
 * their ids, and publishes the paired results through LiveData. getData builds the whole list.
 * updateItem refreshes one entry by index and needs getData to have published a list first,
 * because it writes into that list. Both run database and network work on the io scheduler and
 * deliver results or error messages on the main thread.
 */
package com.briretix.student.lib.download.my.course

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UserDownFileListRequest
import cn.briretix.yxt.http.bean.DownloadCourseBean
import cn.briretix.yxt.util.logger.YXTLog

import com.green.kinsomy.downloader.db.DbHelper

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadCourseListViewModel: ViewModel() {

    companion object {
        val TAG = DownloadCourseListViewModel::class.simpleName
    }

    private val mCacheListLiveData = MutableLiveData<List<DownloadBean>>()
    val cacheListLiveData: MutableLiveData<List<DownloadBean>>
        get() = mCacheListLiveData

    private val mDisposables = CompositeDisposable()

    private val mErrorMsg = MutableLiveData<String>()
    val errorMsg: MutableLiveData<String>
        get() = mErrorMsg

    fun getData(context: Context){
        mDisposables.add(Observable.just(context)
            .map { DbHelper.getInstance(context, LocalCacheUtil.getInstance().TABLE_ID).allRecordTasks }
            .map { list-> list to Array<String>(list.size){list[it].id} }
            .flatMap { (list, ids) -> getListInfo(ids).map { list to it } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                YXTLog.i(TAG, it.second.toString())
                // The task list that built the request is reused here, so pairing by position
                // matches the records that were sent.
                val taskList = it.first
                val mList: MutableList<DownloadBean> = mutableListOf()
                // Server results are matched to the local records by position
                for ((index, bean) in it.second.withIndex()) {
                    val task = taskList[index]
                    YXTLog.i(TAG, "Get cache infos. id: ${task?.id}, fileId: ${task?.fileId}, url: ${task?.url},downloadStatus: ${task?.downloadStatus.toString()}")
                    // When a record has no fileId, the server's fileId fills it on the task
                    // object.
                    if (task?.fileId.isNullOrEmpty()){
                        task?.fileId = bean.fileId
                    }
                    mList.add(DownloadBean(task!!, bean))
                }
                mCacheListLiveData.value = mList
            },{
                YXTLog.e(TAG, it.message)
                mErrorMsg.value = it.message
            }))
    }

    fun updateItem(context: Context,index: Int){
        mDisposables.add(Observable.just(index)
            .map {
                val taskList = DbHelper.getInstance(context, LocalCacheUtil.getInstance().TABLE_ID).allRecordTasks

                // Only the record at index is sent, so the first element of the response belongs
                // to that item.
                return@map arrayOf(taskList[index].id)
            }
            .flatMap { getListInfo(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                YXTLog.i(TAG, it.toString())
                val mList = mCacheListLiveData.value
                // If no list has been published yet, mList is null, nothing is updated, and null
                // is published again.
                mList?.get(index)?.downloadCourseBean = it[0]
                mCacheListLiveData.value = mList
            },{
                YXTLog.e(TAG, it.message)
                mErrorMsg.value = it.message
            }))
    }
    override fun onCleared() {
        mDisposables.clear()
        super.onCleared()
    }

    /**
     * Returns the server's course info for the given cache ids as a single list emission.
     */
    private fun getListInfo(userDownCacheIds: Array<String>): Observable<List<DownloadCourseBean>> {
        return RetrofitHelper.getService().list(UserDownFileListRequest(userDownCacheIds))
    }
}
