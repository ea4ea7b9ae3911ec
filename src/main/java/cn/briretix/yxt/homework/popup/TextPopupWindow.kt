/*
 * Click listeners set up in the constructor save the pick to preferences, report it to the
 * listener and dismiss. The selection marks are drawn once, at construction, from the saved
 * values, so an open window does not redraw them. TEXT_SIZE_ARRAY lines up index by index with the
 * three size rows, and TEXT_COLOR_ARRAY with the twelve colour views and with PaintPopupWindow's
 * highlight drawables.
 */
package cn.briretix.yxt.homework.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.util.sp.SpUtil

/**
 * The text tool's popup: three text sizes and the twelve colours of the pen's popup (same layout).
 * Each pick is told to the listener and kept, so the next popup and the toolbar's dot show it.
 */
class TextPopupWindow(context: Context) : PopupWindow(context) {

    interface Listener {
        fun setTextSize(textSize: Float)
        fun setTextColor(textColor: Int)
    }

    /**
     * Null until setListener; a pick made before then is still saved but reported to nobody.
     */
    private var mListener: Listener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.homework_layout_popup_paint_size_and_color, null)
        contentView = view
        val sizes = intArrayOf(R.id.rl_paintsize1, R.id.rl_paintsize2, R.id.rl_paintsize3)
        val sizeMarks = intArrayOf(R.id.paintsize1, R.id.paintsize2, R.id.paintsize3)
        for (i in sizes.indices) {
            view.findViewById<View>(sizes[i]).setOnClickListener {
                SpUtil.saveFloatApplyBriretix(SP_KEY_TEXT_SIZE, TEXT_SIZE_ARRAY[i])
                mListener?.setTextSize(TEXT_SIZE_ARRAY[i])
                dismiss()
            }
            // Exact float equality works because a saved size is always one of these three values;
            // with nothing saved the default 14 marks the first row.
            if (TEXT_SIZE_ARRAY[i] == getTextSizeFromSp()) {
                view.findViewById<View>(sizeMarks[i]).setBackgroundColor(PaintPopupWindow.PAINT_SIZE_BG_SELECTED)
            }
        }
        val colors = intArrayOf(R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5, R.id.view6,
            R.id.view7, R.id.view8, R.id.view9, R.id.view10, R.id.view11, R.id.view12)
        for (i in colors.indices) {
            view.findViewById<View>(colors[i]).setOnClickListener {
                SpUtil.saveIntApplyBriretix(SP_KEY_TEXT_COLOR, TEXT_COLOR_ARRAY[i])
                mListener?.setTextColor(TEXT_COLOR_ARRAY[i])
                dismiss()
            }
            // With nothing saved the default is index 3, so the fourth colour view is highlighted.
            if (TEXT_COLOR_ARRAY[i] == getTextColorFromSp()) {
                // The highlight drawable is taken at the same index, so PaintPopupWindow's array
                // needs at least twelve entries in this colour order.
                view.findViewById<View>(colors[i]).setBackgroundResource(PaintPopupWindow.PAINT_COLOR_BG_SELECTED[i])
            }
        }
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable and outside-touchable together with a set background let a tap outside dismiss
        // the window.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    fun show(anchor: View) {
        // The position is relative to the window, not the anchor: it sits at the bottom-left,
        // raised by the anchor's height. The anchor only gives the window token and that offset.
        showAtLocation(anchor, Gravity.BOTTOM or Gravity.START, 0, anchor.height)
    }

    companion object {
        private const val SP_KEY_TEXT_SIZE = "homework_check_text_size"
        private const val SP_KEY_TEXT_COLOR = "homework_check_text_color"
        /**
         * Index 0, the smallest, is the default size.
         */
        private val TEXT_SIZE_ARRAY = floatArrayOf(14F, 18F, 24F)
        /**
         * Index 3 is the default colour.
         */
        private val TEXT_COLOR_ARRAY = intArrayOf(
            Color.parseColor("#ffffff"), Color.parseColor("#abccc7"), Color.parseColor("#1e1f22"),
            Color.parseColor("#fb2802"), Color.parseColor("#ff5800"), Color.parseColor("#fdd506"),
            Color.parseColor("#96cd3b"), Color.parseColor("#2ad7d0"), Color.parseColor("#1695f3"),
            Color.parseColor("#5292bf"), Color.parseColor("#b25acd"), Color.parseColor("#fb999b"),
        )

        /** The text size last picked (the smallest at first). */
        fun getTextSizeFromSp(): Float = SpUtil.getFloatBriretix(SP_KEY_TEXT_SIZE, TEXT_SIZE_ARRAY[0])

        /** The text colour last picked (red at first). */
        fun getTextColorFromSp(): Int = SpUtil.getIntBriretix(SP_KEY_TEXT_COLOR, TEXT_COLOR_ARRAY[3])
    }
}
