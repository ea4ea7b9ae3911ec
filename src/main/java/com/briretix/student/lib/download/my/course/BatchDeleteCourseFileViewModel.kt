/*
 * Deletes the selected downloaded courses (records and files) on the io thread; mFileDeleted
 * tells how many were removed.
 */
package com.briretix.student.lib.download.my.course

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

class BatchDeleteCourseFileViewModel : ViewModel() {
    val mFileDeleted = MutableLiveData<Int>()

    fun deleteFiles(list: List<DownloadBean>) {
        Observable.fromCallable {
            list.forEach { deleteTask(it.downloadTask) }
            list.size
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mFileDeleted.value = it }
    }
}
