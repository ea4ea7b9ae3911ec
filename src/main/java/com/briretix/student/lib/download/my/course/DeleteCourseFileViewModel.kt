/*
 * Deletes one downloaded course: its task record and its files (the unpacked folder and any
 * package left), on the io thread; mFileDeleted tells the row's position once it is gone.
 */
package com.briretix.student.lib.download.my.course

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import com.green.kinsomy.downloader.DownloadTask
import com.green.kinsomy.downloader.db.DbHelper
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File

class DeleteCourseFileViewModel : ViewModel() {
    val mFileDeleted = MutableLiveData<Int>()

    fun deleteFile(item: DownloadBean, index: Int) {
        Observable.fromCallable {
            deleteTask(item.downloadTask)
            index
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mFileDeleted.value = it }
    }
}

/** Stops the task, removes its record and its files. */
internal fun deleteTask(task: DownloadTask) {
    val cache = LocalCacheUtil.getInstance()
    cache.downloadManager.stopTask(task, true)
    DbHelper.getInstance(YxtAppUtil.getContext(), cache.TABLE_ID).deleteTask(task.id)
    LocalCacheUtil.getDownloadFile(task)?.deleteRecursively()
    File(task.saveDirPath, task.fileName).delete()
}
