/*
 * Builds the whole dialog in init from a shared icon-and-one-button layout: the window has no
 * title and a transparent background, the layout's rule icon is hidden, and the title, content and
 * button texts come from this dialog's strings.
 */
package cn.briretix.yxt.base.dialog.liveclass.joinexp

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.TextView
import cn.briretix.yxt.base.R

/** Tells a visitor of the teaching page how to join an experience class; one button closes it. */
class JoinExperiencedClassDialog(context: Context) : Dialog(context) {
    init {
        // This must come before setContentView; the platform throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.commonui_layout_dialog_icon_and_one_btn_dialog)
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window?.setBackgroundDrawable(ColorDrawable(0))
        findViewById<View>(R.id.ivCouponRule).visibility = View.GONE
        findViewById<TextView>(R.id.title).setText(R.string.join_experienced_class_title)
        findViewById<TextView>(R.id.content).setText(R.string.join_experienced_class_content)
        findViewById<TextView>(R.id.ok).apply {
            setText(R.string.commonui_iknown)
            setOnClickListener { dismiss() }
        }
    }
}
