/*
 * Toast-styled dialog built on AutoDismissDialog that shows a message with an optional success or
 * error icon to its left and closes itself after the default delay. Callers chain setMessage and
 * setInfoType before show. The values are only stored, then copied into the views in onStart,
 * because the views are looked up in onCreate. Setters called while it is showing take effect at
 * the next start.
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
 * 提示框
 */
class ToastDialog(context: Context) : AutoDismissDialog(
    context,
    R.style.ToastDialogTheme,
    R.layout.commonui_layout_toast_left_icon_toast_dialog
) {

    private lateinit var tvMessage: TextView
    private lateinit var ivInfoType: ImageView
    private var message: String? = null
    /**
     * Only ICON_LEFT_SUCCESS and ICON_LEFT_ERROR show an icon. Any other value, including NONE and
     * the above-icon values, hides it.
     */
    @InfoType
    private var infoType = ToastUtil.NONE

    init {
        setCanceledOnTouchOutside(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window's default background is replaced by transparency, so only the layout's own
        // background is drawn.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        super.onCreate(savedInstanceState)
        tvMessage = findViewById(R.id.tvMessage)
        ivInfoType = findViewById(R.id.ivInfoType)
    }

    override fun onStart() {
        super.onStart()
        // 如果没有 infoType 则不显示左侧ICON图标
        updateInfoType()
        tvMessage.text = message
    }

    private fun updateInfoType() {
        if (infoType == ToastUtil.ICON_LEFT_SUCCESS) {
            ivInfoType.visibility = View.VISIBLE
            ivInfoType.setImageResource(R.drawable.toast_success)
        } else if (infoType == ToastUtil.ICON_LEFT_ERROR) {
            ivInfoType.visibility = View.VISIBLE
            ivInfoType.setImageResource(R.drawable.toast_error)
        } else {
            ivInfoType.visibility = View.GONE
        }
    }

    fun setInfoType(@InfoType infoType: Int): ToastDialog {
        this.infoType = infoType
        return this
    }

    fun setMessage(@StringRes msg: Int): ToastDialog {
        message = context.getString(msg)
        return this
    }

    fun setMessage(message: String?): ToastDialog {
        this.message = message
        return this
    }

}
