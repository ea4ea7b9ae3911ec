/*
 * Builds and shows confirm dialogs about upload limits and the floating-window permission, all
 * through the private show, which titles each with the tip string and labels OK with the common OK
 * text. A null cancel label hides the cancel button, so the two upload dialogs offer only OK.
 */
package cn.briretix.yxt.base.util

import android.content.Context
import android.view.View
import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.dialog.middle.SimpleConfirmDialog
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.system.SystemUtil

/** 上传与小窗相关的提示框。 */
object YxtDialogUtil {

    /** 一次最多上传的文件数已满。 */
    @JvmStatic
    fun showMaxUploadDialog(context: Context) {
        show(context, context.getString(R.string.limit_upload_limit_files), null, null)
    }

    /** 文件超过大小上限：图片 20 MB，其余 maxMb。 */
    @JvmStatic
    fun showOverFileSizeDialog(context: Context, mimeType: String?, maxMb: Long) {
        val isImage = mimeType?.startsWith(FileUtils.IMAGE_MIME_TYPE_PREFIX) == true
        // Image MIME types always report 20 MB whatever maxMb is: an image with maxMb 100 shows
        // 20, a video shows 100. A null mimeType counts as non-image.
        show(context, context.getString(R.string.max_file_size_tip, if (isImage) 20L else maxMb), null, null)
    }

    /** 小窗权限未开：去设置页打开。 */
    @JvmStatic
    fun showOpenPipPermissionDialog(context: Context) {
        show(context, context.getString(R.string.open_pip_permission_tip),
            context.getString(R.string.commonui_cancel)) { SystemUtil.startPipSettings(context) }
    }

    private fun show(context: Context, message: String, cancel: String?, onOk: (() -> Unit)?) {
        val dialog = SimpleConfirmDialog(context, context.getString(R.string.tip), message,
            context.getString(R.string.commonui_ok), cancel)
        if (cancel == null) {
            dialog.setCancelVisible(View.GONE)
        }
        dialog.setListener(object : SimpleConfirmDialog.OnClickListener {
            override fun onOk(dialog: SimpleConfirmDialog) {
                // Dismissal comes before the callback, so settings open once the dialog is gone.
                dialog.dismiss()
                onOk?.invoke()
            }

            override fun onCancel(dialog: SimpleConfirmDialog) = dialog.dismiss()
        })
        dialog.show()
    }
}
