/*
 * Builds a two-button dialog with a main text, an optional tips line, and confirm and cancel
 * buttons. The class has no primary constructor, so each constructor calls init to inflate and
 * bind the views, then fills in the texts and clears the window background. Every new constructor
 * must call init before it touches any view field. The setTips overloads only ever make the tips
 * view visible and never hide it. A button tap first notifies the optional listener, then
 * dismisses the dialog.
 */
package cn.briretix.yxt.commonui.dialog.middle

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import cn.briretix.yxt.commonui.R

class SimpleDialog : Dialog {
    private lateinit var context: Context
    private lateinit var mTitle: TextView
    private lateinit var mTips: TextView
    private lateinit var mConfirm: TextView
    private lateinit var mCancel: TextView

    constructor(context: Context, title: String?, content: String?, ok: String?, cancel: String?) : super(context) {
        init(context)
        mTitle.text = title
        // Because content is a String here, this call resolves to the private String overload.
        // That overload skips null or empty content and leaves the tips view as the layout defines
        // it.
        setTips(content)
        mConfirm.text = ok
        mCancel.text = cancel
        // transparent window background
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    constructor(context: Context, title: CharSequence?, content: CharSequence?, ok: CharSequence?, cancel: CharSequence?) : super(context) {
        init(context)
        mTitle.text = title
        // Because content is a CharSequence here, the public CharSequence overload runs, and it
        // applies the same empty check.
        setTips(content)
        mConfirm.text = ok
        mCancel.text = cancel
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    constructor(context: Context, content: Int, ok: Int, cancel: Int) : super(context) {
        init(context)
        // the content text goes into the title view
        mTitle.setText(content)
        mConfirm.setText(ok)
        mCancel.setText(cancel)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * The property initializers run before any constructor body, so this null is set before init.
     * The click handlers read the field at tap time, so a listener can be attached at any point
     * before a tap.
     */
    private var listener: OnClickListener? = null

    private fun init(context: Context) {
        // no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.context = context
        this.setContentView(R.layout.commonui_layout_dialog_simple_dialog)
        // The content id is bound to mTitle, so setTitleText and the constructors' title arguments
        // all write into that view.
        this.mTitle = this.findViewById<View>(R.id.content) as TextView
        this.mConfirm = this.findViewById<View>(R.id.ok) as TextView
        this.mConfirm.setOnClickListener {
            listener?.onOk(this)
            // Dismissal happens after the callback, so the listener still sees the dialog showing.
            dismiss()
        }
        this.mTips = this.findViewById<View>(R.id.tips) as TextView
        this.mCancel = this.findViewById<View>(R.id.cancel) as TextView
        this.mCancel.setOnClickListener {
            listener?.onCancel(this)
            dismiss()
        }
    }

    /**
     * Unlike the text overloads, this one shows the view with no empty check.
     */
    fun setTips(tips: Int) {
        mTips.visibility = View.VISIBLE
        mTips.setText(tips)
    }

    private fun setTips(tips: String?) {
        if (TextUtils.isEmpty(tips)) {
            return
        }
        mTips.visibility = View.VISIBLE
        mTips.text = tips
    }

    fun setTitleText(title: CharSequence?) {
        mTitle.text = title
    }

    fun setTips(tips: CharSequence?) {
        // Null or zero-length tips return early. A tip shown earlier stays visible with its old
        // text.
        if (tips == null || tips.isEmpty()) {
            return
        }
        this.mTips.visibility = View.VISIBLE
        this.mTips.text = tips
    }

    interface OnClickListener {
        fun onOk(dialog: SimpleDialog)

        fun onCancel(dialog: SimpleDialog)
    }
}
