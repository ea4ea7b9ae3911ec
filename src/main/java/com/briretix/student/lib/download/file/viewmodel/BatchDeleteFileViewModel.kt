/*
 * Deletes each given downloaded file by its path through MyDownloadFileStorage and publishes every
 * file's result together as one map on fileDeleted. Callers must invoke deleteFiles on the main
 * thread, because it sets the LiveData value directly.
 */
package com.briretix.student.lib.download.file.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.base.download.MyDownloadFileStorage

import com.briretix.student.lib.download.my.file.DownloadFileBean

class BatchDeleteFileViewModel : ViewModel() {
    val fileDeleted = MutableLiveData<Map<DownloadFileBean, Boolean>>()

    fun deleteFiles(context: Context, fileList: List<DownloadFileBean>) {
        // A linked map keeps the order of fileList, so observers read results in request order,
        // and an empty list publishes an empty map.
        val deleteResults = linkedMapOf<DownloadFileBean, Boolean>()
        fileList.forEach { fileData ->
            deleteResults[fileData] = MyDownloadFileStorage.deleteDownloadFile(context, fileData.path)
        }
        fileDeleted.value = deleteResults.toMap()
    }
}
