/*
 * Shows text actions in a row inside a popup. addActionView appends one label per id.
 * setOnItemClickListener sets the one callback that every label calls with its bean, and show
 * places the row just above an anchor. Labels are never cleared, so a second addActionView call
 * adds to those already there.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.model.fastlive.BottomActionViewBean
import com.briretix.student.lib.R

/**
 * The actions offered on a chat line, in a small popup over it: 0 copy, 1 cancel, 2 recall,
 * 3 mute the sender, 4 lift the mute.
 */
class PopupActionView(val context: Context) : PopupWindow() {

    private val row = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        setBackgroundColor(0xE6333333.toInt())
    }
    /**
     * This is read at click time, so a listener set after the labels were added still receives
     * their clicks.
     */
    private var onItemClick: ((BottomActionViewBean) -> Unit)? = null

    init {
        contentView = row
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        // Focusable and touchable outside, so a touch outside the row dismisses the popup.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun addActionView(vararg ids: Int) {
        ids.forEach { id ->
            val action = BottomActionViewBean(id, 0, context.getString(ACTIONS.getValue(id)))
            row.addView(TextView(context).apply {
                text = action.descripion
                setTextColor(Color.WHITE)
                val padding = ViewUtil.dp2px(context, 10f)
                setPadding(padding, padding / 2, padding, padding / 2)
                setOnClickListener { onItemClick?.invoke(action) }
            })
        }
    }

    fun setOnItemClickListener(listener: (BottomActionViewBean) -> Unit) {
        onItemClick = listener
    }

    /** Shows the actions above the anchor, moved right by offsetDp. */
    fun show(anchor: View, offsetDp: Float = 0f) {
        // The row has not been laid out before the first show, so it is measured here to know its
        // height.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // showAsDropDown puts the row below the anchor. A y offset of minus the anchor's height
        // plus the row's height lifts it so its bottom meets the anchor's top. For example, a 60
        // px anchor and a 40 px row give -100.
        showAsDropDown(anchor, ViewUtil.dp2px(context, offsetDp), -anchor.height - row.measuredHeight)
    }

    companion object {
        private val ACTIONS = mapOf(
            0 to R.string.fast_live_action_copy,
            1 to R.string.fast_live_action_cancel,
            2 to R.string.fast_live_action_recall,
            3 to R.string.fast_live_action_prohibit,
            4 to R.string.fast_live_action_cancel_prohibit
        )
    }
}
