package cn.briretix.yxt.commonui.dialog.middle

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import cn.briretix.yxt.commonui.R

/** A two-button question (title, text, left and right buttons) that tells its listener which was tapped. */
class RecallTestDialog(context: Context, title: String?, content: String?, left: String?, right: String?) : Dialog(context) {

    interface OnClickListener {
        fun onLeftClick()

        fun onRightClick()
    }

    private var listener: OnClickListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.commonui_layout_dialog_simple_confirm_dialog)
        findViewById<TextView>(R.id.title).text = title
        findViewById<TextView>(R.id.content).text = content
        findViewById<TextView>(R.id.cancel).apply {
            text = left
            setOnClickListener { listener?.onLeftClick() }
        }
        findViewById<TextView>(R.id.ok).apply {
            text = right
            setOnClickListener { listener?.onRightClick() }
        }
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }
}
