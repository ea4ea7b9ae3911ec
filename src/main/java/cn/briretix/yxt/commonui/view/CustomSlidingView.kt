/*
 * Moves the panel by the finger's travel. Each move event adds the change in raw screen position
 * since the last event to the view's translation, then stores the new point. Interception only
 * records where a press starts and never claims the gesture, so children still get their taps.
 */
package cn.briretix.yxt.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/** A panel over a screen that the user drags around with a finger (a quiz or sign-in card). */
class CustomSlidingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var lastX = 0f
    private var lastY = 0f

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            lastX = event.rawX
            lastY = event.rawY
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw coordinates are used because they stay fixed on screen, while local ones
                // would shift as the view moves under the finger. A finger going from raw x 200 to
                // 230 moves the panel 30 pixels right.
                translationX += event.rawX - lastX
                translationY += event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
            }
        }
        return true
    }
}
