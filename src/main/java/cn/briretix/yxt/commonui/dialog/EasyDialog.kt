/*
 * A popup that shows a content view beside the view it is attached to: below it (gravity 1) or
 * above it (gravity 0), kept inside the screen by the left and right margins, on a rounded
 * background of the given colour. A tap outside closes it when allowed.
 */
package cn.briretix.yxt.commonui.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

class EasyDialog(private val context: Context) {

    private var content: View? = null
    private var attachedView: View? = null
    private var gravity = GRAVITY_BOTTOM
    private var touchOutsideDismiss = true
    private var marginLeft = 0
    private var marginRight = 0
    private var matchParent = false
    private var backgroundColor = 0xFFFFFFFF.toInt()
    private var popup: PopupWindow? = null

    fun setLayout(view: View): EasyDialog = apply { content = view }

    fun setLocationByAttachedView(view: View): EasyDialog = apply { attachedView = view }

    fun setGravity(gravity: Int): EasyDialog = apply { this.gravity = gravity }

    fun setTouchOutsideDismiss(dismiss: Boolean): EasyDialog = apply { touchOutsideDismiss = dismiss }

    fun setMarginLeftAndRight(left: Int, right: Int): EasyDialog = apply {
        marginLeft = left
        marginRight = right
    }

    fun setMatchParent(matchParent: Boolean): EasyDialog = apply { this.matchParent = matchParent }

    fun setBackgroundColor(color: Int): EasyDialog = apply { backgroundColor = color }

    fun show(): EasyDialog {
        val view = content ?: return this
        val params = view.layoutParams
        // matchParent overrides the content's own width. Otherwise the content's layout params are
        // used, or wrap_content when it has none.
        val width = if (matchParent) ViewGroup.LayoutParams.MATCH_PARENT else params?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val height = params?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        view.background = GradientDrawable().apply {
            setColor(backgroundColor)
            cornerRadius = 8 * context.resources.displayMetrics.density
        }
        (view.parent as? ViewGroup)?.removeView(view)
        // The content is first removed from any earlier parent, because a view can have only one
        // parent. The popup is focusable, so it takes focus while shown.
        val window = PopupWindow(view, width, height, true)
        window.isOutsideTouchable = touchOutsideDismiss
        popup = window
        // Without an anchor, the popup is stored but not shown, so dismiss still reaches it.
        val anchor = attachedView ?: return this
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val screenWidth = context.resources.displayMetrics.widthPixels
        val popupWidth = if (width > 0) width else screenWidth - marginLeft - marginRight
        // The popup is centred on the anchor, and x is then clamped between the margins. For
        // example, a screen of 1080, margins of 20, a popup of 400 and an anchor centre at 1000
        // give 800, clamped to 660. When the popup is wider than the space, the upper bound falls
        // back to marginLeft.
        val x = (location[0] + anchor.width / 2 - popupWidth / 2)
            .coerceIn(marginLeft, (screenWidth - marginRight - popupWidth).coerceAtLeast(marginLeft))
        // An unset height is found by measuring the content at the popup width, exactly for a
        // fixed width and at most for the others, with unlimited height.
        val popupHeight = if (height > 0) height else {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, if (width > 0) View.MeasureSpec.EXACTLY else View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            view.measuredHeight
        }
        // Above the anchor, the popup ends at the anchor's top; below it, the popup starts at the
        // anchor's bottom edge.
        val y = if (gravity == GRAVITY_TOP) location[1] - popupHeight else location[1] + anchor.height
        window.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, x, y)
        return this
    }

    fun dismiss() {
        // Does nothing when no popup is held, and clears the reference so a later call does
        // nothing.
        popup?.dismiss()
        popup = null
    }

    companion object {
        const val GRAVITY_TOP = 0
        const val GRAVITY_BOTTOM = 1
    }
}
