/*
 * Builds a two-button confirm dialog with a title, a body text, and confirm and cancel buttons.
 * The init block inflates the layout and binds the views, and the secondary constructor fills in
 * the texts afterwards. Both buttons report to a single OnClickListener. Neither button dismisses
 * the dialog, so the listener must call dismiss on the dialog it receives. setOnClickListener and
 * setListener write the same field, so the later call wins.
 */
package cn.briretix.yxt.commonui.dialog.middle

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.TextView
import cn.briretix.yxt.commonui.R

class SimpleConfirmDialog(context: Context) : Dialog(context) {
    private lateinit var mContext: Context
    private lateinit var mTitle: TextView
    private lateinit var mContent: TextView
    private lateinit var mConfirm: TextView
    private lateinit var mCancel: TextView
    private lateinit var mDivider: View

    /**
     * Delegating to the primary constructor first means init has bound the views before these
     * texts are assigned.
     */
    constructor(context: Context, title: String?, content: String?, ok: String?, cancel: String?) : this(context) {
        this.mTitle.text = title
        this.mContent.text = content
        this.mConfirm.text = ok
        this.mCancel.text = cancel
    }

    init {
        this.init(context)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * This field is declared after the init block, so its null initializer runs after init.
     * Anything init stored here would be overwritten.
     */
    private var listener: OnClickListener? = null

    private fun init(context: Context) {
        // no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.mContext = context
        this.setContentView(R.layout.commonui_layout_dialog_simple_confirm_dialog)
        this.mTitle = this.findViewById<View>(R.id.title) as TextView
        this.mContent = this.findViewById<View>(R.id.content) as TextView
        this.initCancel()
        this.initConfirm()
        this.mDivider = this.findViewById<View>(R.id.divider_line) as View
    }

    private fun initCancel() {
        this.mCancel = this.findViewById<View>(R.id.cancel) as TextView
        this.mCancel.setOnClickListener {
            // If no listener is set, the tap does nothing and the dialog stays open.
            listener?.onCancel(this)
        }
    }

    private fun initConfirm() {
        this.mConfirm = this.findViewById<View>(R.id.ok) as TextView
        this.mConfirm.setOnClickListener {
            listener?.onOk(this)
        }
    }

    override fun setTitle(res: Int) {
        this.mTitle.setText(res)
    }

    fun setContent(res: Int) {
        this.mContent.setText(res)
    }

    fun setStringContent(res: String?) {
        this.mContent.text = res
    }

    /**
     * This takes a View visibility constant such as View.GONE. The divider always gets the same
     * value as the cancel button.
     */
    fun setCancelVisible(visible: Int) {
        this.mCancel.visibility = visible
        mDivider.visibility = visible
    }

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    /**
     * Each callback receives the dialog, so the handler can dismiss it without keeping its own
     * reference.
     */
    interface OnClickListener {
        fun onOk(dialog: SimpleConfirmDialog)

        fun onCancel(dialog: SimpleConfirmDialog)
    }
}
