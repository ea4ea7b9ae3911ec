/*
 * A question with two answers (title, cancel and confirm), built like an AlertDialog.
 */
package cn.briretix.yxt.commonui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * The dialog is built only through Builder.create, which applies the collected title and buttons
 * and returns the dialog unshown.
 */
class CommonDialog private constructor(context: Context) : AlertDialog(context) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var negative: Pair<String, DialogInterface.OnClickListener>? = null
        private var positive: Pair<String, DialogInterface.OnClickListener>? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener) = apply { negative = text to listener }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener) = apply { positive = text to listener }

        fun create() = CommonDialog(context).also { dialog ->
            dialog.setTitle(title)
            // A button whose setter was never called is not added, so a Builder with neither
            // setter gives a dialog with only its title. Setting the same button twice keeps the
            // last text and listener.
            negative?.let { dialog.setButton(BUTTON_NEGATIVE, it.first, it.second) }
            positive?.let { dialog.setButton(BUTTON_POSITIVE, it.first, it.second) }
        }
    }
}
