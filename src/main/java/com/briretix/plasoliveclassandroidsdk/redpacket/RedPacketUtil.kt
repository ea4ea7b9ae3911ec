/*
 * The red-packet dialog on show in the classroom, if any: back does nothing while it shows, and
 * the classroom closes it when it closes.
 */
package com.briretix.plasoliveclassandroidsdk.redpacket

import android.app.Dialog

class RedPacketUtil private constructor() {
    private var dialog: Dialog? = null

    fun show(dialog: Dialog) {
        closeDialog()
        this.dialog = dialog
        dialog.show()
    }

    fun isDialogShowing(): Boolean = dialog?.isShowing == true

    fun closeDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    companion object {
        private val INSTANCE = RedPacketUtil()

        @JvmStatic
        fun getInstance(): RedPacketUtil = INSTANCE
    }
}
