/*
 * Shows an alert dialog built from the common alert layout, whose confirm button only dismisses it
 * and which ignores touches outside. Callers set the title and content by resource id after
 * construction.
 */
package com.briretix.student.lib.download.batch

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.briretix.student.lib.R

class StorageUnavailableDialog (context: Context,themeResId: Int = R.style.customDialog):Dialog(context,themeResId){
    private lateinit var mContentView:TextView
    private var mIKnown:TextView? = null
    private lateinit var mTitleView:TextView
    private var mContent:String? = null

    init {
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)

        setContentView(R.layout.commonui_alert_dialog)
        // Views are bound during construction, so setContent and setTitle work as soon as the
        // constructor returns.
        initView()
    }

    private fun initView() {
        mTitleView = findViewById(R.id.u_title)
        mContentView = findViewById(R.id.u_content)
        mIKnown = findViewById(R.id.u_ok)
        mIKnown?.setOnClickListener { dismiss() }
        mContentView.text = mContent
    }

    fun setContent(resId:Int) {
        mContentView.setText(resId)
    }

    /**
     * The window title is hidden, so the title goes into the layout's own title view instead.
     */
    override fun setTitle(resId: Int) {
        mTitleView.setText(resId)
    }


}
