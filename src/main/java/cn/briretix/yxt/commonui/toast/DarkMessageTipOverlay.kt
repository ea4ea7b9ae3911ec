/*
 * Shows a message as a dark text bubble centred in the anchor's window and removes it after one
 * second, using a main-looper handler that every call shares. A new call replaces any bubble still
 * on screen.
 */
package cn.briretix.yxt.commonui.toast

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * 居中盖在锚点上的深色文字提示，一秒后消失；同一时间只有一个。
 */
internal object DarkMessageTipOverlay {

    private val handler = Handler(Looper.getMainLooper())
    private var currentPopup: PopupWindow? = null

    fun show(anchor: View, message: CharSequence) {
        // A detached anchor has no window to show the popup in, so the call returns without doing
        // anything.
        if (!anchor.isAttachedToWindow) return
        // Cancels the previous bubble's pending timeout before dismissing that bubble, so the old
        // timeout cannot fire later.
        handler.removeCallbacksAndMessages(null)
        currentPopup?.dismiss()
        val density = anchor.resources.displayMetrics.density
        val text = TextView(anchor.context).apply {
            this.text = message
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC000000.toInt())
            val pad = (12 * density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
        }
        val popup = PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currentPopup = popup
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        handler.postDelayed({
            popup.dismiss()
            if (currentPopup === popup) currentPopup = null
        }, 1000L)
    }
}
