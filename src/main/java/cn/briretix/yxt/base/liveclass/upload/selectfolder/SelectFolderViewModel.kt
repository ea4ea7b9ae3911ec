/*
 * The user's folders for the save dialog: the name of a folder, and whether a folder already holds
 * a file of a name. Answers come on the main thread; null when the request failed.
 */
package cn.briretix.yxt.base.liveclass.upload.selectfolder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CheckDuplicateFileRequest
import cn.briretix.yxt.http.api.request.QueryFileInfoRequest
import cn.briretix.yxt.http.api.response.CheckDuplicateFileResponse
import cn.briretix.yxt.http.api.response.QueryFileInfoResponse
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectFolderViewModel : ViewModel() {
    private val scope: CoroutineScope get() = viewModelScope

    fun queryFileInfo(dirId: String?, callback: (QueryFileInfoResponse?) -> Unit) {
        scope.launch {
            callback(request { RetrofitHelper.getHttpService().queryFileInfo(QueryFileInfoRequest(dirId)).body() })
        }
    }

    fun checkDuplicateFile(dirId: String?, fileName: String?, callback: (CheckDuplicateFileResponse?) -> Unit) {
        scope.launch {
            callback(request { RetrofitHelper.getHttpService().checkDuplicateFile(CheckDuplicateFileRequest(dirId, fileName)).body() })
        }
    }

    private suspend fun <T> request(block: suspend () -> T?): T? = withContext(Dispatchers.IO) {
        try {
            block()
        } catch (e: Exception) {
            YXTLog.e("SelectFolderViewModel", "request failed: $e")
            null
        }
    }
}
