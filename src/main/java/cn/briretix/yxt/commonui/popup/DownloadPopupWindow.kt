/*
 * The small menu beside a file's "more" mark with its one action, download; the listener is told
 * when it is chosen, and the menu closes.
 */
package cn.briretix.yxt.commonui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import cn.briretix.yxt.commonui.R

class DownloadPopupWindow(context: Context) : PopupWindow(context) {

    interface Listener {
        fun onDownload()
    }

    private var listener: Listener? = null

    init {
        val item = TextView(context)
        item.setText(R.string.commonui_download)
        item.gravity = Gravity.CENTER
        item.setPadding(48, 24, 48, 24)
        item.setOnClickListener {
            dismiss()
            listener?.onDownload()
        }
        contentView = item
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** Shows the menu below the view that was tapped. */
    fun showLocation(anchor: View) {
        showAsDropDown(anchor)
    }
}
