/*
 * Keeps a centered stack of CustomSlidingView children inside a FrameLayout, each identified by a
 * string tag. Callers add a child for a tag, fetch it with getSlidingView to work with it, and
 * remove it by the same tag. Touches that reach the container itself are consumed and announced on
 * the default EventBus.
 */
package com.briretix.student.lib.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.commonui.view.CustomSlidingView
import cn.briretix.yxt.util.logger.YXTLog
import org.greenrobot.eventbus.EventBus

class CustomMaskSlidingView(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    private val TAG = "CustomMaskSlidingView"

    companion object {
        const val TAG_SIGN_IN = "tag_sign_in"
        const val TAG_CLASS_QUIZ = "tag_class_quiz"
        const val TAG_SIGN_IN_INITIATE = "tag_sign_in_initiate"
    }

    private val mAttrs: AttributeSet? = attrs

    fun addChildView(tag: String) {
        var exist = false
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            if (TextUtils.equals(view.tag.toString(), tag)) {
                exist = true
                break
            }
        }

        // At most one child per tag: a second call with the same tag leaves the existing view
        // untouched.
        if (!exist) {
            val customView = CustomSlidingView(context)
            customView.tag = tag

            customView.setBackgroundColor(Color.TRANSPARENT)

            addView(customView)
            // Wrap-content size with center gravity places the child in the middle of the mask
            // whatever the mask's own size.
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            layoutParams.gravity = Gravity.CENTER
            customView.layoutParams = layoutParams
            customView.visibility = View.VISIBLE
        }

    }

    fun removeChildView(tag: String) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val viewTag = view?.tag?.toString() ?: ""
            if (TextUtils.equals(viewTag, tag)) {
                YXTLog.i(TAG, "Remove child view. tag: $tag, view: $view")
                removeViewAt(i)
            }

        }

    }

    /**
     * Returns the first child whose tag string equals tag, or null when none matches.
     */
    fun getSlidingView(tag: String): CustomSlidingView? {
        for (i in 0 until childCount) {
            val view = getChildAt(i) as CustomSlidingView
            val viewTag = view.tag?.toString() ?: ""
            if (TextUtils.equals(viewTag, tag)) {
                return view
            }
        }

        return null
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true consumes the touch so it does not pass to views beneath the mask;
        // subscribers to CLEAR_CHILD_VIEW_FOCUS handle the tap.
        EventBus.getDefault().post(SyncEvent.CLEAR_CHILD_VIEW_FOCUS)
        return true
    }

}
