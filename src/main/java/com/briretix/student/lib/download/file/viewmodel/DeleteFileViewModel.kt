/*
 * Deletes one downloaded file by its path and reports the boolean result on fileDeleted. The
 * deletion runs on the caller's thread, which must be the main thread because the value is set
 * directly.
 */
package com.briretix.student.lib.download.file.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.base.download.MyDownloadFileStorage

import com.briretix.student.lib.download.my.file.DownloadFileBean

class DeleteFileViewModel : ViewModel() {
    val fileDeleted = MutableLiveData<Boolean>()

    fun deleteFile(context: Context, fileData: DownloadFileBean) {
        val deleted = MyDownloadFileStorage.deleteDownloadFile(context, fileData.path)
        fileDeleted.value = deleted
    }
}
