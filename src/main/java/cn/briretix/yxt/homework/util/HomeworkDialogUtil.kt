/*
 * Small result dialogs: a message marked as a success or a failure; the callback runs when the
 * dialog is closed.
 */
package cn.briretix.yxt.homework.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object HomeworkDialogUtil {

    @JvmStatic
    fun showMiniBookDialog(context: Context, success: Boolean, @StringRes message: Int, onClose: Runnable) {
        AlertDialog.Builder(context)
            .setIcon(if (success) android.R.drawable.ic_dialog_info else android.R.drawable.ic_dialog_alert)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onClose.run() }
            .show()
    }
}
