/*
 * Tells the user that the class cannot be used now: the given message (an over class), or, when
 * there is none, the day the class starts.
 */
package com.briretix.student.lib.clazz.student.invite

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.briretix.student.lib.R

class ClassNotStartDialog(private val context: Context?, private val startDate: String, private val message: String?) {

    fun show() {
        val context = context ?: return
        val text = if (message.isNullOrEmpty()) context.getString(R.string.class_not_start_tip, startDate) else message
        AlertDialog.Builder(context)
            .setTitle(R.string.tip)
            .setMessage(text)
            .setPositiveButton(R.string.commonui_ok, null)
            .show()
    }
}
