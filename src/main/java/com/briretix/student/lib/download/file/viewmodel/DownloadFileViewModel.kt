/*
 * Downloads a named remote object through OSSHelper inside an IO-dispatched coroutine, copies the
 * fetched file under a local download name and reports the outcome as a boolean on result. Without
 * an explicit target name, a file already stored under the derived name is skipped. Values are
 * posted with postValue because all of this runs off the main thread. A skipped download, an empty
 * name and a failed download all post false.
 */
package com.briretix.student.lib.download.file.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.http.util.oss.OSSHelper
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.util.file.FileUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadFileViewModel : ViewModel() {
    private val mFileDownload = MutableLiveData<Boolean>()

    val result: MutableLiveData<Boolean>
        get() = mFileDownload

    fun downloadFile(name: String?, location: String?, locationPath: String?, targetFileName: String? = null) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                YXTLog.i("DownloadFileViewModel", "downloadFile: $name, target: $targetFileName")
                if (!name.isNullOrEmpty()) {
                    val originName = name.replace("/", "@")
                    val preferredName = targetFileName ?: FileUtil.buildDownloadFileName(originName, location, null)
                    // Without an explicit target name, an already downloaded file is not fetched again
                    if (targetFileName == null && MyDownloadFileStorage.isFileDownloaded(MainApplication.getApplication(), preferredName)) {
                        mFileDownload.postValue(false)
                        // This leaves only the IO block, so no download is started.
                        return@withContext
                    }

                    OSSHelper.downloadFile(MainApplication.getApplication(), name, location, locationPath, object : OSSHelper.OSSCallback {
                        override fun onSuccess(localPath: String) {
                            YXTLog.i("教材下载", localPath)
                            // Here the name is rebuilt with the fetched localPath, so it can
                            // differ from preferredName used in the skip check. An explicit
                            // targetFileName is always used as given.
                            FileUtil.copyFileWithoutToast(localPath, targetFileName ?: FileUtil.buildDownloadFileName(originName, location, localPath))
                            mFileDownload.postValue(true)
                        }

                        override fun onError() {
                            YXTLog.e("教材下载", "fail")
                            mFileDownload.postValue(false)
                        }
                    })
                } else {
                    // A null or empty name fails at once without contacting OSSHelper.
                    mFileDownload.postValue(false)
                }
            }
        }
    }
}
