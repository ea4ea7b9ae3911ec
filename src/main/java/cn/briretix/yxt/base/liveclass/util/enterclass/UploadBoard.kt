/*
 * Saving the board to the user's files, after the save dialog was confirmed: the board's folder
 * (type 30, a .pb board) or its picture (type 1) goes to object storage, then the stored file is
 * recorded in the chosen folder (replacing the file of the same name when the user said so), and
 * the board hears whether it worked.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.content.Context
import cn.briretix.upime.IBoardCallback
import cn.briretix.upime.UpimeBoardData
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.liveclass.upload.UploadFileManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UploadPrepareFileRequest
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Shows the loading dialog first, so the failure below reaches the listener with it still up. It
 * is the listener's job to end it.
 */
internal suspend fun uploadConfirmed(data: UpimeBoardData?, type: Int, manager: EnterClassManager) {
    withContext(Dispatchers.Main) { manager.showLoadingDialog() }
    // Type 1 uploads the picture. Any other type uploads the board folder, falling back to the
    // single file when there is no folder.
    val path = if (type == 1) data?.imagePath else data?.uploadDir ?: data?.filePath
    if (path.isNullOrEmpty() || !File(path).exists()) {
        YXTLog.w(manager.TAG, "Nothing to upload for the board. path=$path")
        withContext(Dispatchers.Main) { manager.mUploadFileListener.failed(null, "no board file") }
        return
    }
    // The upload's outcome arrives only through mUploadFileListener; this function returns before
    // it is known.
    UploadFileManager.getInstance(manager.mContext).uploadFileToOss(path, type, manager.mUploadFileListener)
}

internal fun EnterClassManager.handleUploadSuccess(
    context: Context?,
    path: String?,
    callback: IBoardCallback?,
    url: String?,
    fileType: Int,
    type: Int,
    sameFileId: String?,
    name: String?
) {
    // The folder is read when the upload finishes, so a folder chosen meanwhile is the one
    // recorded.
    val dirId = mDirId
    // Sums every file under the board path, recursively. For example, a folder with files of 100
    // and 250 bytes gives 350. A missing path gives 0; a single file gives its own length.
    val size = mPbFilePath?.let { File(it) }?.takeIf { it.exists() }?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0L
    CoroutineScope(Dispatchers.IO).launch {
        val saved = try {
            RetrofitHelper.getHttpService()
                .uploadPrepareFile(UploadPrepareFileRequest(dirId, name, size, url ?: path, null, sameFileId, fileType))
                .isSuccessful
        } catch (e: Exception) {
            YXTLog.e(TAG, "Record the saved board failed. $e")
            false
        }
        withContext(Dispatchers.Main) {
            if (saved) {
                // Only a successful save remembers the folder as the default for the next save
                // dialog.
                SpUtil.saveUserSpString("selected_folder_prepare_lesson", dirId)
                context?.let { ToastUtil.showToastDialog(it, it.getString(R.string.group_invite_save_succ), ToastUtil.ICON_LEFT_SUCCESS) }
                callback?.onSaveSuccess()
            } else {
                callback?.onSaveFailed("save failed")
            }
        }
    }
}

/**
 * Nothing is retried. The board gets one failure, with the code appended when known: null gives
 * "upload failed", and 5 gives "upload failed: 5".
 */
internal fun handleUploadFailed(
    callback: IBoardCallback?,
    sameFileId: String?,
    name: String?,
    pbFilePath: String?,
    errorCode: Int?
) {
    YXTLog.i("EnterClassManager", "Upload board failed. name=$name sameFileId=$sameFileId path=$pbFilePath code=$errorCode")
    callback?.onSaveFailed("upload failed" + (errorCode?.let { ": $it" } ?: ""))
}
