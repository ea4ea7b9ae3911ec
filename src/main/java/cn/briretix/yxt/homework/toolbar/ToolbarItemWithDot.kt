package cn.briretix.yxt.homework.toolbar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

/** A toolbar button with a dot of the pen's or the text's colour under its label. */
class ToolbarItemWithDot @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ToolbarItem(context, attrs) {

    fun setDotColor(color: Int) {
        val size = (8 * resources.displayMetrics.density).toInt()
        val dot = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
            setStroke(1, 0xFF888888.toInt())
            setSize(size, size)
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, dot)
    }
}
