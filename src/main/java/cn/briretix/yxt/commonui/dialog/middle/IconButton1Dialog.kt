/*
 * Shows a one-button message dialog with an optional icon, a title, a body text and a single
 * button. The init block inflates the layout and binds every view, so each setter can rely on its
 * lateinit fields already being set. The icon starts hidden and appears only once setImageIcon is
 * called. By default the button just dismisses the dialog; the setters that take a callback
 * replace that handler with one that dismisses first and then runs the callback.
 */
package cn.briretix.yxt.commonui.dialog.middle

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import cn.briretix.yxt.commonui.R

class IconButton1Dialog(context: Context) : Dialog(context) {
    private lateinit var mContext: Context
    private lateinit var mTitle: TextView
    private lateinit var mContent: TextView
    private lateinit var ok: TextView
    private lateinit var mImageIcon: ImageView

    /**
     * This runs during construction, after Dialog's own constructor, so the views are bound before
     * any caller can reach a setter.
     */
    init {
        this.init(context)
        // transparent window background
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun init(context: Context) {
        // no title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.mContext = context
        this.setContentView(R.layout.commonui_layout_dialog_icon_and_one_btn_dialog)
        this.mImageIcon = this.findViewById<View>(R.id.ivCouponRule) as ImageView
        // The icon takes no layout space until setImageIcon makes it visible.
        this.mImageIcon.visibility = View.GONE
        this.mTitle = this.findViewById<View>(R.id.title) as TextView
        this.mContent = this.findViewById<View>(R.id.content) as TextView
        this.ok = this.findViewById<View>(R.id.ok) as TextView
        // This default handler stays in place unless setButton with a callback or setButtonText
        // replaces it.
        this.ok.setOnClickListener { this.dismiss() }
    }

    fun setImageIcon(image: Int) {
        mImageIcon.visibility = View.VISIBLE
        mImageIcon.setImageResource(image)
    }

    override fun setTitle(title: Int) {
        mTitle.setText(title)
    }

    fun setTitleText(title: String) {
        mTitle.text = title
    }

    fun setContent(content: Int) {
        mContent.setText(content)
    }

    fun setContent(content: String) {
        // An empty string hides the body view. A later non-empty call shows it again.
        if (TextUtils.isEmpty(content)) {
            mContent.visibility = View.GONE
            return
        }
        mContent.visibility = View.VISIBLE
        mContent.text = content
    }

    fun setButton(buttonText: Int) {
        ok.setText(buttonText)
    }

    fun setButton(buttonText: Int, onClickListener: () -> Unit) {
        ok.setText(buttonText)
        ok.setOnClickListener {
            // The dialog is dismissed before the callback runs, so the callback cannot keep the
            // dialog open.
            dismiss()
            onClickListener.invoke()
        }
    }

    fun setButtonText(buttonText: String, onClickListener: () -> Unit) {
        ok.text = buttonText
        ok.setOnClickListener {
            dismiss()
            onClickListener.invoke()
        }
    }
}
