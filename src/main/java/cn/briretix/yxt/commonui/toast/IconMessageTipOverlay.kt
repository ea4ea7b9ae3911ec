/*
 * Shows one short-lived, non-focusable popup with an icon and a message. It is placed either
 * centred on an anchor view or centred across the screen just under a title bar. Only one popup
 * exists at a time: each show first dismisses the previous one, and dismissCurrent clears the
 * shared currentPopup and dismissRunnable fields together. Placement waits for a post on the
 * anchor, then the popup closes itself after one second.
 */
package cn.briretix.yxt.commonui.toast

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import cn.briretix.yxt.commonui.R

internal object IconMessageTipOverlay {

    private const val DISMISS_DELAY_MS = 1000L

    private val handler = Handler(Looper.getMainLooper())
    private var currentPopup: PopupWindow? = null
    private var dismissRunnable: Runnable? = null

    fun show(anchor: View, message: CharSequence, iconRes: Int) {
        show(anchor, message, iconRes, isInTitleRegion = false)
    }

    fun showBelow(titleBar: View, message: CharSequence, iconRes: Int) {
        show(titleBar, message, iconRes, isInTitleRegion = true)
    }

    private fun show(anchor: View, message: CharSequence, iconRes: Int, isInTitleRegion: Boolean) {
        // A detached anchor has no window to show a popup in, so the request is ignored.
        if (!anchor.isAttachedToWindow) return
        dismissCurrent()
        val content = LayoutInflater.from(anchor.context)
            .inflate(R.layout.commonui_layout_icon_message_tip, null, false)
        content.findViewById<ImageView>(R.id.commonui_icon_message_tip_icon).setImageResource(iconRes)
        content.findViewById<TextView>(R.id.commonui_icon_message_tip_text).text = message

        val popup = PopupWindow(
            content,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
        popup.isOutsideTouchable = false
        popup.isFocusable = false
        popup.isClippingEnabled = false
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currentPopup = popup

        // Measuring and placing run after the anchor's pending layout work. If the anchor detached
        // meanwhile, the prepared popup is dropped.
        anchor.post {
            if (currentPopup !== popup) return@post
            if (!anchor.isAttachedToWindow) {
                dismissCurrent()
                return@post
            }

            // Width is capped at the screen width and height is unbounded, so the measured size is
            // the popup's natural size.
            content.measure(
                View.MeasureSpec.makeMeasureSpec(anchor.resources.displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            val popupWidth = content.measuredWidth
            val popupHeight = content.measuredHeight
            if (popupWidth <= 0 || popupHeight <= 0) {
                dismissCurrent()
                return@post
            }

            val anchorLocation = IntArray(2)
            anchor.getLocationInWindow(anchorLocation)
            val screenWidth = anchor.resources.displayMetrics.widthPixels
            val gap = (8 * anchor.resources.displayMetrics.density).toInt()
            // Example: on a 1080 px screen a 400 px popup gets x = 340 under a title bar. An
            // anchor at x 50 that is 200 wide gives 50 + (200 − 400) / 2 = −50, which is clamped
            // to 0 below.
            val x = if (isInTitleRegion) {
                (screenWidth - popupWidth) / 2
            } else {
                anchorLocation[0] + (anchor.width - popupWidth) / 2
            }
            val y = if (isInTitleRegion) {
                // With density 3 the gap is 24 px, so an anchor at y 100 and 150 high puts the
                // popup's top at 274.
                anchorLocation[1] + anchor.height + gap
            } else {
                anchorLocation[1] + (anchor.height - popupHeight) / 2
            }
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x.coerceAtLeast(0), y.coerceAtLeast(0))

            // The runnable is kept so that a newer show or dismissCurrent can cancel it before it
            // fires.
            dismissRunnable = Runnable {
                dismissCurrent()
            }.also { handler.postDelayed(it, DISMISS_DELAY_MS) }
        }
    }

    /**
     * Works when nothing is showing, since both fields may already be null.
     */
    private fun dismissCurrent() {
        dismissRunnable?.let { handler.removeCallbacks(it) }
        dismissRunnable = null
        currentPopup?.dismiss()
        currentPopup = null
    }
}
