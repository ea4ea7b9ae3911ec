/*
 * Scans the stored downloads through MyDownloadFileStorage on a plain background thread and
 * publishes them as DownloadFileBean items on fileList. updateFileList starts the work,
 * loadFileList turns each stored file into a bean with its extension, and publishFileList posts
 * the list. It retries when a fresh scan is empty while a non-empty list is already held. Each
 * call starts its own thread, so overlapping calls may post in either order.
 */
package com.briretix.student.lib.download.file.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel

import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.download.my.file.DownloadFileBean

import java.util.ArrayList

class GetFileListViewModel : ViewModel() {
    companion object {
        private const val TAG = "GetFileListViewModel"
        private const val MAX_EMPTY_RETRY_COUNT = 2
        private const val EMPTY_RETRY_DELAY_MS = 300L
    }

    private val mFileListLiveData = MediatorLiveData<List<DownloadFileBean>>()

    val fileList: LiveData<List<DownloadFileBean>>
        get() = mFileListLiveData

    fun updateFileList() {
        Thread({
            val nextFileList = loadFileList()
            publishFileList(nextFileList, 0)
        }, "MyDownloadListLoad").start()
    }

    // An empty result while a cached list exists is retried a few times before being published
    private fun publishFileList(nextFileList: List<DownloadFileBean>, retryCount: Int) {
        val previousFileList = mFileListLiveData.value
        // With MAX_EMPTY_RETRY_COUNT of 2, storage is scanned at most three times: retries 0 and 1
        // each sleep and scan again, and at retry 2 the list is posted even if it is empty.
        if (nextFileList.isEmpty() && !previousFileList.isNullOrEmpty() && retryCount < MAX_EMPTY_RETRY_COUNT) {
            YXTLog.w(TAG, "updateFileList: empty result with cached ${previousFileList.size} items, retry=${retryCount + 1}")
            // The sleep blocks only the worker thread started by updateFileList.
            Thread.sleep(EMPTY_RETRY_DELAY_MS)
            publishFileList(loadFileList(), retryCount + 1)
            return
        }
        mFileListLiveData.postValue(nextFileList)
    }

    private fun loadFileList(): List<DownloadFileBean> {
        val storagePath = MainApplication.getApplication()
        val downloadedFiles = MyDownloadFileStorage.listDownloadFiles(storagePath)
        val nextFileList: MutableList<DownloadFileBean> = ArrayList()
        downloadedFiles.forEach { file ->
            val fileSuffix = if (file.name.lastIndexOf(".") >= 0) {
                file.name.substring(file.name.lastIndexOf(".") + 1)
            } else {
                ""
            }
            nextFileList.add(DownloadFileBean(file.name, file.size, fileSuffix, file.path, file.lastModified, false))
        }
        return nextFileList
    }
}
