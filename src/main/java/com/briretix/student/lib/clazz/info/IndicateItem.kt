/*
 * A tab-like item that combines a label, an underline indicator and a red badge showing a count.
 * setCount stores the count and the badge text, setCount(count, enable) also decides whether the
 * badge shows, and decreaseCount steps the count down and hides the badge at zero. setChecked
 * switches the label between bold and normal and toggles the underline.
 */
package com.briretix.student.lib.clazz.info

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class IndicateItem(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    /**
     * The real count; the badge text can read "99+" while this holds the larger value.
     */
    private var mCount : Int = 0
    private lateinit var mContent : TextView
    private lateinit var mIndicator : View
    private lateinit var mRedPoint : TextView

    init {
        val layoutId = if (DeviceUtil.isPad()) {
            R.layout.widget_indicate_item_pad
        } else {
            R.layout.widget_indicate_item
        }
        LayoutInflater.from(context).inflate(layoutId, this)
        mContent = findViewById(ViewId.indicate_item_content)
        mIndicator = findViewById(ViewId.indicate_item_indicator)
        mRedPoint = findViewById(ViewId.indicate_item_red_point)
        // The badge stays hidden until setCount(count, enable) shows it.
        mRedPoint.visibility = GONE
    }

    /**
     * Does nothing unless the badge is visible, has text and the count is positive; e.g. a count
     * of 3 becomes 2 and the text becomes "2", while 1 becomes 0 and hides the badge, leaving the
     * text at "1".
     */
    fun decreaseCount(){
        if (mRedPoint.visibility == GONE) {
            return
        }
        if (TextUtils.isEmpty(mRedPoint.text.toString())) {
            return
        }
        if (mCount == 0) {
            return
        }
        mCount--
        if (mCount == 0) {
            mRedPoint.visibility = GONE
        } else {
            setCount(mCount)
        }
    }


    fun setCount(count: Int, enable: Boolean) {
        setCount(count)
        if (count <= 0 || !enable) {
            mRedPoint.visibility = GONE
        } else {
            // The badge only appears while the item itself is visible; otherwise its visibility is
            // left unchanged.
            if (this.visibility == VISIBLE) {
                mRedPoint.visibility = VISIBLE
            }
        }
    }

    fun setCount(count: Int) {
        mCount = count
        // Counts above 99 show "99+" and widen the badge to wrap content with 2dp side padding;
        // e.g. 150 shows "99+" while mCount stays 150.
        if (count <= 99) {
            mRedPoint.setText(count.toString())
        } else {
            mRedPoint.setText("99+")
            val params = mRedPoint.layoutParams as RelativeLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            mRedPoint.layoutParams = params
            mRedPoint.setPadding(ViewUtil.dp2px(context, 2f), 0, ViewUtil.dp2px(context, 2f), 0)
        }
    }

    fun getTextView() :TextView {
        return mContent
    }

    fun setText(resId: Int) {
        mContent.setText(resId)
    }

    fun setChecked(checked : Boolean, hasIndicateLine: Boolean) {
        if (checked) {
            mContent.textSize = 18f
            mContent.setTypeface(null, Typeface.BOLD)
            // Without an indicate line the underline is INVISIBLE, not GONE, so it still takes up
            // its space.
            mIndicator.visibility = if (hasIndicateLine) View.VISIBLE else View.INVISIBLE
        } else {
            // Both states use the same 18sp size; only the typeface and the underline differ.
            mContent.textSize = 18f
            mContent.setTypeface(null, Typeface.NORMAL)
            mIndicator.visibility = View.INVISIBLE
        }
    }
}
