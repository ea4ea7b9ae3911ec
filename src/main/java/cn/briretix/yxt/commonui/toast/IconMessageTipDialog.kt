/*
 * A dialog with an icon and a message, both given through setters that can be chained.
 */
package cn.briretix.yxt.commonui.toast

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.briretix.yxt.commonui.R

/**
 * 居中显示图标和文字、1.5 秒后自动消失的提示框（没有可用锚点时 showIconMessageTip 用它）。
 */
class IconMessageTipDialog(context: Context) :
    AutoDismissDialog(context, R.style.ToastDialogTheme, R.layout.commonui_layout_icon_message_tip) {

    private var message: CharSequence = ""
    private var iconRes = 0

    fun setMessage(message: CharSequence): IconMessageTipDialog {
        this.message = message
        return this
    }

    fun setIcon(iconRes: Int): IconMessageTipDialog {
        this.iconRes = iconRes
        return this
    }

    /**
     * onCreate runs when the dialog is first created, so setMessage and setIcon only take effect
     * if they are called before the first show; later calls change nothing on screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.commonui_icon_message_tip_text).text = message
        findViewById<ImageView>(R.id.commonui_icon_message_tip_icon).setImageResource(iconRes)
    }
}
