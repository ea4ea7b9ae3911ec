/*
 * Listens for confirmation of the dialog shown when an IBoard image is saved to my files. On
 * confirm, it closes the manager's dialog and uploads the local image with the chosen folder, name
 * and same-file id.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.app.Activity
import cn.briretix.upime.IBoardCallback
import cn.briretix.upime.UpimeBoardData
import cn.briretix.yxt.base.liveclass.upload.UploadFileDialog

/**
 * IBoard 保存图片到我的文件时的对话框回调，确认后关闭对话框并上传图片。
 */
internal class SaveImageDialogListener(
    private val manager: EnterClassManager,
    private val activity: Activity,
    private val localPath: String,
    private val callback: IBoardCallback?
) : UploadFileDialog.Listener {
    override fun onConfirm(type: Int, dirId: String?, name: String?, sameFileId: String?, data: UpimeBoardData?) {
        manager.mUploadFileDialog?.dismiss()
        manager.uploadSavedImage(activity, localPath, dirId, name, sameFileId, callback)
    }
}

/** The dialog listener EnterClassManager.saveImageToMyFile hands the save-image dialog. */
internal fun EnterClassManager.saveImageDialogListener(activity: Activity, localPath: String, callback: IBoardCallback?) =
    SaveImageDialogListener(this, activity, localPath, callback)
