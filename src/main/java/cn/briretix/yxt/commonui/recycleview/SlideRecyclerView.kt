/*
 * A RecyclerView whose rows slide left to show a menu. A row is a ViewGroup whose first child is
 * the menu (at the row's end, underneath) and whose last child is the content on top: a sideways
 * drag moves the content by up to the menu's width; released past half of it, the row stays open.
 * Touching another row, scrolling the list or closeMenu() closes the open row; sliding can be
 * turned off (manage mode).
 */
package cn.briretix.yxt.commonui.recycleview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SlideRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var touchRow: ViewGroup? = null
    private var openRow: ViewGroup? = null
    private var downX = 0f
    private var downY = 0f
    private var sliding = false
    private var slideEnabled = true

    private fun content(row: ViewGroup): View = row.getChildAt(row.childCount - 1)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                sliding = false
                touchRow = (findChildViewUnder(e.x, e.y) as? ViewGroup)?.takeIf { it.childCount >= 2 }
                if (openRow != null && openRow != touchRow) {
                    closeMenu()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                if (slideEnabled && touchRow != null && abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)) {
                    sliding = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val row = touchRow
        if (!sliding || row == null) {
            return super.onTouchEvent(e)
        }
        val menuWidth = row.getChildAt(0).width.toFloat()
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val start = if (row == openRow) -menuWidth else 0f
                content(row).translationX = (start + e.x - downX).coerceIn(-menuWidth, 0f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                sliding = false
                if (content(row).translationX < -menuWidth / 2) {
                    content(row).translationX = -menuWidth
                    openRow = row
                } else {
                    content(row).translationX = 0f
                    if (openRow == row) {
                        openRow = null
                    }
                }
            }
        }
        return true
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_DRAGGING) {
            closeMenu()
        }
    }

    /** Turns the sliding off (closing an open row) or on again. */
    fun setSlideEnabled(enabled: Boolean) {
        slideEnabled = enabled
        closeMenu()
    }

    fun closeMenu() {
        openRow?.let { content(it).translationX = 0f }
        openRow = null
    }
}
