/*
 * Handles the result of uploading a saved board image: on success it registers the uploaded file
 * with the server through uploadPrepareFile, and on either outcome it reports to the board
 * callback. The network request runs on the IO dispatcher. Logging, the toast and the callback
 * then run on the Main dispatcher. Every path first asks
 * manager.deliverSaveImageResult(uploadContext), and when that returns false the result is dropped
 * without a callback.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.content.Context
import cn.briretix.upime.IBoardCallback
import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UploadPrepareFileRequest
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UploadSavedImageListener(
    private val dirId: String?,
    private val fileName: String?,
    private val file: File,
    private val sameFileId: String?,
    private val manager: EnterClassManager,
    private val uploadContext: Context,
    private val callback: IBoardCallback?
) : EnterClassManager.UploadFileListener {

    override fun success(
        uploadToken: String?,
        path: String?,
        url: String?,
        type: Int,
        result: ArrayList<Map<String, Any?>>?
    ) {
        // The request runs off the main thread, and withContext(Dispatchers.Main) brings the toast
        // and callback back to the UI thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The size comes from file.length(), while path and uploadToken come from the
                // finished upload; the trailing 1 is passed as it stands.
                val response = RetrofitHelper.getHttpService()
                    .uploadPrepareFile(
                        UploadPrepareFileRequest(
                            dirId,
                            fileName,
                            file.length(),
                            path,
                            uploadToken,
                            sameFileId,
                            1
                        )
                    )
                withContext(Dispatchers.Main) {
                    // This gate repeats in every branch, so when it returns false no toast,
                    // success log or callback happens for this result.
                    if (!manager.deliverSaveImageResult(uploadContext)) {
                        return@withContext
                    }
                    // Only exactly 200 counts as success; any other code, such as 201 or 500,
                    // reports the fixed message "upload failed".
                    if (200 != response.code()) {
                        YXTLog.i(manager.TAG, "saveImageToMyFile failed. $response")
                        callback?.onSaveFailed("upload failed")
                    } else {
                        // The chosen folder is remembered in preferences only after a successful
                        // save.
                        SpUtil.saveUserSpString("selected_folder_prepare_lesson", dirId)
                        YXTLog.i(manager.TAG, "saveImageToMyFile success.")
                        ToastUtil.showToastDialog(
                            uploadContext,
                            uploadContext.getString(R.string.group_invite_save_succ),
                            1
                        )
                        callback?.onSaveSuccess()
                    }
                }
            } catch (e: Exception) {
                // Any exception from the request or its body ends here, and a null message falls
                // back to "upload failed".
                withContext(Dispatchers.Main) {
                    if (!manager.deliverSaveImageResult(uploadContext)) {
                        return@withContext
                    }
                    YXTLog.e(manager.TAG, "saveImageToMyFile exception. ${e.message}")
                    callback?.onSaveFailed(e.message ?: "upload failed")
                }
            }
        }
    }

    override fun failed(errorCode: Int?, errorMessage: String?) {
        // This log is written on the calling thread before the gate, so it appears even when the
        // result is not delivered.
        YXTLog.i(manager.TAG, "saveImageToMyFile oss failed. code=$errorCode message=$errorMessage")
        CoroutineScope(Dispatchers.Main).launch {
            if (!manager.deliverSaveImageResult(uploadContext)) {
                return@launch
            }
            callback?.onSaveFailed(errorMessage ?: "upload failed")
        }
    }
}

/** The upload listener EnterClassManager.uploadSavedImage passes to the object-storage upload. */
internal fun EnterClassManager.uploadedImageListener(
    dirId: String?,
    fileName: String?,
    sameFileId: String?,
    uploadContext: Context,
    localPath: String,
    callback: IBoardCallback?
) = UploadSavedImageListener(dirId, fileName, File(localPath), sameFileId, this, uploadContext, callback)
