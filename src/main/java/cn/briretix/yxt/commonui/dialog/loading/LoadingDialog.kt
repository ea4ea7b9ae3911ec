/*
 * A modal loading indicator: a spinner (when progress is shown) and an optional line of text.
 * CustomLoadingDialog fills it with its own view; loading() builds the plain one.
 */
package cn.briretix.yxt.commonui.dialog.loading

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import cn.briretix.yxt.commonui.R

class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object {
        /** A not yet shown dialog with tips under the spinner; no spinner when showProgress is false. */
        @JvmStatic
        fun loading(context: Context, tips: String?, showProgress: Boolean): LoadingDialog {
            val dialog = LoadingDialog(context, R.style.CommonuiLoadingDialog)
            dialog.setContentView(R.layout.commonui_layout_dialog_loading)
            dialog.findViewById<ProgressBar>(R.id.loading_progress).visibility =
                if (showProgress) View.VISIBLE else View.GONE
            val text = dialog.findViewById<TextView>(R.id.loading_tips)
            if (tips.isNullOrEmpty()) {
                text.visibility = View.GONE
            } else {
                text.text = tips
            }
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
