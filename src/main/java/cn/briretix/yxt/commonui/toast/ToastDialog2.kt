/*
 * Same flow as ToastDialog, but with the icon above the message and its own theme and layout.
 * Setters store values, onCreate finds the views, and onStart copies the stored message and icon
 * into them each time the dialog starts, after which AutoDismissDialog closes it. A value changed
 * while the dialog is showing appears only at the next start.
 */
package cn.briretix.yxt.commonui.toast

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes

import cn.briretix.yxt.commonui.R
import cn.briretix.yxt.commonui.toast.ToastUtil.InfoType

/**
 * 提示框（提示信息携带图标，图标在文字上方展示）
 */
class ToastDialog2(context: Context) : AutoDismissDialog(context, R.style.CommonuiDialog, R.layout.commonui_layout_toast_top_icon_toast_dialog) {
    private lateinit var tvMessage: TextView
    private lateinit var ivInfoType: ImageView
    private var message: String? = null
    /**
     * Only ICON_ABOVE_SUCCESS (101) and ICON_ABOVE_FAILURE (102) show an image. The left-icon
     * values 1 and 2 hide it here.
     */
    @InfoType
    private var infoType: Int = ToastUtil.NONE

    init {
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        // The casts throw if the layout lacks these ids or holds other view types under them.
        tvMessage = findViewById<View>(R.id.toast_dialog2_message) as TextView
        ivInfoType = findViewById<View>(R.id.toast_dialog2_image) as ImageView
    }

    override fun onStart() {
        super.onStart()

        // 如果没有 infoType 则不显示上方ICON图标
        updateInfoType()
        tvMessage.text = message
    }

    private fun updateInfoType() {
        if (infoType == ToastUtil.ICON_ABOVE_SUCCESS) {
            ivInfoType.visibility = View.VISIBLE
            ivInfoType.setImageResource(R.drawable.test_result_succeed)
        } else if (infoType == ToastUtil.ICON_ABOVE_FAILURE) {
            ivInfoType.visibility = View.VISIBLE
            ivInfoType.setImageResource(R.drawable.test_result_fail)
        } else {
            ivInfoType.visibility = View.GONE
        }
    }

    fun setInfoType(@InfoType infoType: Int): ToastDialog2 {
        this.infoType = infoType
        return this
    }

    fun setMessage(@StringRes msg: Int): ToastDialog2 {
        message = context.getString(msg)
        return this
    }

    fun setMessage(message: String?): ToastDialog2 {
        this.message = message
        return this
    }

}
