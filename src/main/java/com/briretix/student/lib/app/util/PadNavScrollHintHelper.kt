/*
 * attach registers a click handler on the hint plus scroll and global-layout listeners on the
 * ScrollView, and every one of them leads to the same visibility check. That check compares the
 * first child's height with the viewport height. detach removes the scroll and layout listeners
 * but leaves the hint's click handler in place.
 */
package com.briretix.student.lib.app.util

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

/**
 * 根据可滚动高度控制向下滚动提示的显隐，点击提示滚动到底部。
 */
class PadNavScrollHintHelper(
    private val scrollView: ScrollView,
    private val scrollHintView: View,
) {

    /**
     * Scroll offsets within this many pixels of the end count as already at the bottom.
     */
    private val scrollBottomThresholdPx = 8

    private val onScrollChangedListener = View.OnScrollChangeListener { _, _, _, _, _ ->
        updateScrollHintVisibility()
    }

    private val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            updateScrollHintVisibility()
        }
    }

    fun attach() {
        scrollHintView.setOnClickListener { scrollToBottom() }
        scrollView.setOnScrollChangeListener(onScrollChangedListener)
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
        // Posting defers the first check until the views have been laid out and their heights are
        // known.
        scrollView.post { updateScrollHintVisibility() }
    }

    fun refresh() {
        scrollView.post { updateScrollHintVisibility() }
    }

    fun detach() {
        scrollView.setOnScrollChangeListener(null)
        scrollView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    private fun scrollToBottom() {
        val child = scrollView.getChildAt(0) ?: return
        // Example: a child 1000 px tall in a 600 px view gives maxScroll 400. A shorter child
        // gives 0, so the call does not scroll.
        val maxScroll = (child.height - scrollView.height).coerceAtLeast(0)
        scrollView.smoothScrollTo(0, maxScroll)
    }

    private fun updateScrollHintVisibility() {
        val child = scrollView.getChildAt(0)
        if (child == null) {
            scrollHintView.visibility = View.GONE
            return
        }
        val maxScroll = (child.height - scrollView.height).coerceAtLeast(0)
        // With maxScroll 400, any scrollY of 392 or more hides the hint as INVISIBLE, which keeps
        // its space. A view with nothing to scroll removes the hint as GONE.
        if (maxScroll > 0) {
            val atBottom = scrollView.scrollY >= maxScroll - scrollBottomThresholdPx
            scrollHintView.visibility = if (atBottom) View.INVISIBLE else View.VISIBLE
        } else {
            scrollHintView.visibility = View.GONE
        }
    }
}
