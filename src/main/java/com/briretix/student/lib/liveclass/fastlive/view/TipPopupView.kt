/*
 * Shows a tip layout as a popup just above an anchor view. The content is measured first so that
 * its size can be used to place it. After a 200 ms delay on the main thread, a post to the anchor
 * checks that the anchor is still attached, then shows the popup at window coordinates derived
 * from the anchor's position.
 */
package com.briretix.student.lib.liveclass.fastlive.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import cn.briretix.yxt.commonui.util.view.ViewUtil

import com.briretix.student.lib.databinding.LayoutTipPopupViewBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TipPopupView(val context: Context) : PopupWindow() {
    private lateinit var binding: LayoutTipPopupViewBinding

    init {
        binding = LayoutTipPopupViewBinding.inflate(LayoutInflater.from(context))
        contentView = binding.root
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun show(view: View) {
        binding.root.measure(
            View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED
        )

        CoroutineScope(Dispatchers.Main).launch {
            delay(200)
            view.post {
                // showAtLocation needs the anchor's window token, which is gone if the anchor was
                // detached during the delay.
                if (!view.isAttachedToWindow || view.windowToken == null) return@post
                val location = IntArray(2)
                view.getLocationInWindow(location)
                // Example: an anchor at x=300 that is 40 px wide, a popup 120 px wide, and 4 dp as
                // 12 px give 300 - 60 - 40 + 12 = 212.
                val xOffset = (location[0] - binding.root.measuredWidth / 2 - view.width + ViewUtil.dp2px(context, 4F))
                // Example: an anchor top at 800, a popup 90 px tall, and 6 dp as 18 px give 692,
                // so the popup ends 18 px above the anchor.
                val yOffset = location[1] - binding.root.measuredHeight - ViewUtil.dp2px(context, 6F)
                showAtLocation(view, Gravity.TOP or Gravity.START, xOffset, yOffset)
            }
        }
    }
}
