/*
 * A popup lets the user pick a stroke width from three sizes and a color from twelve swatches.
 * Each pick is passed to the Listener and saved through SpUtil, so the next popup preselects it.
 * The constructor inflates the layout, wires the click handlers and then restores the saved
 * values. That restore calls setSize and setColor before setListener can run, so the listener
 * hears only later clicks. Highlighting works by resetting every option to its normal look and
 * then marking the chosen one. show places the window differently on tablets and phones.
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
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.homework.R
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil

class PaintPopupWindow(private val context: Context) : PopupWindow(context) {

    /**
     * This stays null until setListener is called. While it is null, picks are still saved but
     * nobody is notified.
     */
    private var mListener: Listener? = null
    /**
     * Index i lines up with PAINT_SIZE_ARRAY[i]. The clickable containers live in
     * mPaintSizeViewArray, and these inner views show the highlight.
     */
    private val mPaintSizeSubViewArray = arrayOfNulls<View>(PAINT_SIZE_ARRAY.size)
    private val mPaintSizeViewArray = arrayOfNulls<View>(PAINT_SIZE_ARRAY.size)
    /**
     * Index i lines up with PAINT_COLOR_ARRAY, PAINT_COLOR_BG_SELECTED and PAINT_COLOR_BG_NORMAL,
     * so the layout must hold exactly the twelve ids view1 to view12.
     */
    private val mPaintColorViewArray = arrayOfNulls<View>(PAINT_COLOR_ARRAY.size)

    /**
     * The init block runs after the property initializers, so the view arrays already exist when
     * init fills them.
     */
    init {
        init(context)
    }

    interface Listener {

        fun setPaintWidth(paintWidth: Float)
        fun setPaintColor(paintColor: Int)
    }

    private fun init(context: Context) {
        val popupView = LayoutInflater.from(context)
                .inflate(R.layout.homework_layout_popup_paint_size_and_color, null)
        contentView = popupView
        //设置画笔大小
        initPaintSizeArray(popupView)
        //设置画笔颜色
        initPaintColorArray(popupView)
        //初始化数据
        initData()
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Being focusable and outside-touchable lets a tap outside close the popup, and the
        // transparent background drawable keeps the window itself invisible.
        isFocusable = true
        isOutsideTouchable = true
        setAnimationStyle(android.R.style.Animation_Dialog)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun initPaintSizeArray(view: View) {
        mPaintSizeSubViewArray[0] = view.findViewById(R.id.paintsize1)
        mPaintSizeSubViewArray[1] = view.findViewById(R.id.paintsize2)
        mPaintSizeSubViewArray[2] = view.findViewById(R.id.paintsize3)

        mPaintSizeViewArray[0] = view.findViewById(R.id.rl_paintsize1)
        mPaintSizeViewArray[1] = view.findViewById(R.id.rl_paintsize2)
        mPaintSizeViewArray[2] = view.findViewById(R.id.rl_paintsize3)

        // A click notifies and saves first, then clears all highlights and marks only the clicked
        // size. The !! assumes the layout has all three ids.
        for (i in mPaintSizeViewArray.indices) {
            mPaintSizeViewArray[i]!!.setOnClickListener {
                setSize(PAINT_SIZE_ARRAY[i])
                uncheckPaint()
                mPaintSizeSubViewArray[i]!!.setBackgroundColor(PAINT_SIZE_BG_SELECTED)
            }
        }
    }

    private fun initPaintColorArray(view: View) {
        mPaintColorViewArray[0] = view.findViewById(R.id.view1)
        mPaintColorViewArray[1] = view.findViewById(R.id.view2)
        mPaintColorViewArray[2] = view.findViewById(R.id.view3)
        mPaintColorViewArray[3] = view.findViewById(R.id.view4)
        mPaintColorViewArray[4] = view.findViewById(R.id.view5)
        mPaintColorViewArray[5] = view.findViewById(R.id.view6)
        mPaintColorViewArray[6] = view.findViewById(R.id.view7)
        mPaintColorViewArray[7] = view.findViewById(R.id.view8)
        mPaintColorViewArray[8] = view.findViewById(R.id.view9)
        mPaintColorViewArray[9] = view.findViewById(R.id.view10)
        mPaintColorViewArray[10] = view.findViewById(R.id.view11)
        mPaintColorViewArray[11] = view.findViewById(R.id.view12)

        // Each swatch has its own normal and selected drawable, so clearing restores a per-index
        // resource rather than one shared color.
        for (i in mPaintColorViewArray.indices) {
            mPaintColorViewArray[i]!!.setOnClickListener {
                setColor(PAINT_COLOR_ARRAY[i])
                uncheckColorView()
                mPaintColorViewArray[i]!!.setBackgroundResource(PAINT_COLOR_BG_SELECTED[i])
            }
        }
    }

    /**
     * Restoring goes through setSize and setColor, so the saved values are also written back to
     * SpUtil.
     */
    private fun initData() {
        setCheckedPaintSize(getPaintSizeFromSp())
        setCheckedPaintColor(getPaintColorFromSp())
    }

    private fun uncheckPaint() {
        for (itemView in mPaintSizeSubViewArray) {
            itemView?.setBackgroundColor(PAINT_SIZE_BG_NORMAL)
        }
    }

    private fun setColor(paintColor: Int) {
        mListener?.setPaintColor(paintColor)
        setPaintColorToSp(paintColor)
    }

    private fun setSize(paintSize: Float) {
        mListener?.setPaintWidth(paintSize)
        setPaintSizeToSp(paintSize)
    }

    private fun uncheckColorView() {
        for (i in mPaintColorViewArray.indices) {
            mPaintColorViewArray[i]?.setBackgroundResource(PAINT_COLOR_BG_NORMAL[i])
        }
    }

    fun getContext(): Context {
        return context
    }

    fun setListener(listener: Listener) {
        mListener = listener
    }

    /**
     * The comparison is exact float equality. A saved width that matches none of the three sizes
     * highlights nothing, but it is still reported and saved.
     */
    private fun setCheckedPaintSize(paintSize: Float) {
        setSize(paintSize)
        uncheckPaint()
        for (i in PAINT_SIZE_ARRAY.indices) {
            if (paintSize == PAINT_SIZE_ARRAY[i]) {
                mPaintSizeSubViewArray[i]!!.setBackgroundColor(PAINT_SIZE_BG_SELECTED)
            }
        }
    }

    /**
     * A saved color that matches no swatch leaves every swatch in its normal state while still
     * being applied.
     */
    private fun setCheckedPaintColor(paintColor: Int) {
        setColor(paintColor)
        uncheckColorView()
        for (i in PAINT_COLOR_ARRAY.indices) {
            if (paintColor == PAINT_COLOR_ARRAY[i]) {
                mPaintColorViewArray[i]!!.setBackgroundResource(PAINT_COLOR_BG_SELECTED[i])
            }
        }
    }

    /**
     * On a tablet the popup opens at the top-start of the screen, 20dp to the right of the
     * anchor's width and 90dp above the anchor's top. On a phone, bottom-start gravity makes the y
     * offset count up from the bottom of the window, using the anchor's height plus 1dp at the
     * anchor's x position.
     */
    fun show(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        if (DeviceUtil.isPad()) {
            showAtLocation(view, Gravity.TOP or Gravity.START, view.width + ViewUtil.dp2px(context,20f),
                    location[1] - ViewUtil.dp2px(context,90f)
            )
        } else {
            showAtLocation(view, Gravity.BOTTOM or Gravity.START, location[0],
                    view.height + ViewUtil.dp2px(context,1f)
            )
        }
    }

    companion object {

        /** 作业批注 画笔宽度存储 */
        private const val SP_KEY_HOMEWORK_CHECK_PAINT_SIZE = "homework_check_paint_size"

        /** 作业批注 画笔颜色存储 */
        private const val SP_KEY_HOMEWORK_CHECK_PAINT_COLOR = "homework_check_paint_color"

        /**
         * The default width is the first entry, 1F.
         */
        private val PAINT_SIZE_ARRAY = floatArrayOf(1F, 1.5F, 3F)

        /**
         * These two colors fill the size indicators in the unselected and selected states.
         */
        private val PAINT_SIZE_BG_NORMAL = Color.parseColor("#dfe6ec")
        internal val PAINT_SIZE_BG_SELECTED = Color.parseColor("#00d987")

        private val PAINT_COLOR_ARRAY = intArrayOf(
                Color.parseColor("#ffffff"),
                Color.parseColor("#abccc7"),
                Color.parseColor("#1e1f22"),
                Color.parseColor("#fb2802"),
                Color.parseColor("#ff5800"),
                Color.parseColor("#fdd506"),
                Color.parseColor("#96cd3b"),
                Color.parseColor("#2ad7d0"),
                Color.parseColor("#1695f3"),
                Color.parseColor("#5292bf"),
                Color.parseColor("#b25acd"),
                Color.parseColor("#fb999b")
        )

        internal val PAINT_COLOR_BG_SELECTED = intArrayOf(
                R.drawable.homework_color_bg1_selected,
                R.drawable.homework_color_bg2_selected,
                R.drawable.homework_color_bg3_selected,
                R.drawable.homework_color_bg4_selected,
                R.drawable.homework_color_bg5_selected,
                R.drawable.homework_color_bg6_selected,
                R.drawable.homework_color_bg7_selected,
                R.drawable.homework_color_bg8_selected,
                R.drawable.homework_color_bg9_selected,
                R.drawable.homework_color_bg10_selected,
                R.drawable.homework_color_bg11_selected,
                R.drawable.homework_color_bg12_selected
        )

        private val PAINT_COLOR_BG_NORMAL = intArrayOf(
                R.drawable.homework_color_bg1_normal,
                R.drawable.homework_color_bg2_normal,
                R.drawable.homework_color_bg3_normal,
                R.drawable.homework_color_bg4_normal,
                R.drawable.homework_color_bg5_normal,
                R.drawable.homework_color_bg6_normal,
                R.drawable.homework_color_bg7_normal,
                R.drawable.homework_color_bg8_normal,
                R.drawable.homework_color_bg9_normal,
                R.drawable.homework_color_bg10_normal,
                R.drawable.homework_color_bg11_normal,
                R.drawable.homework_color_bg12_normal
        )

        /** 默认画笔宽度 */
        private val DEFAULT_PAINT_SIZE = PAINT_SIZE_ARRAY[0]

        /** 默认画笔颜色 */
        private val DEFAULT_PAINT_COLOR = PAINT_COLOR_ARRAY[3]

        /**
         * When nothing has been saved yet, this returns DEFAULT_PAINT_SIZE. Being public on the
         * companion, it can be read without creating a popup.
         */
        fun getPaintSizeFromSp(): Float {
            return SpUtil.getFloatBriretix(SP_KEY_HOMEWORK_CHECK_PAINT_SIZE, DEFAULT_PAINT_SIZE)
        }

        private fun setPaintSizeToSp(paintSize: Float) {
            SpUtil.saveFloatApplyBriretix(SP_KEY_HOMEWORK_CHECK_PAINT_SIZE, paintSize)
        }

        /**
         * When nothing has been saved yet, this returns the fourth entry of PAINT_COLOR_ARRAY.
         */
        fun getPaintColorFromSp(): Int {
            return SpUtil.getIntBriretix(SP_KEY_HOMEWORK_CHECK_PAINT_COLOR, DEFAULT_PAINT_COLOR)
        }

        private fun setPaintColorToSp(paintColor: Int) {
            SpUtil.saveIntApplyBriretix(SP_KEY_HOMEWORK_CHECK_PAINT_COLOR, paintColor)
        }
    }
}
