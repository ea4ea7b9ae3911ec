/*
 * A small dialog that only tells something (why a task can't be played or a class entered); a
 * touch outside or back closes it.
 */
package cn.briretix.yxt.commonui.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView

class TipsDialog(context: Context?, themeResId: Int, tip: String?) : Dialog(context!!, themeResId) {
    init {
        val padding = (context!!.resources.displayMetrics.density * 24).toInt()
        setContentView(TextView(context).apply {
            text = tip
            setPadding(padding, padding, padding, padding)
        })
    }
}
