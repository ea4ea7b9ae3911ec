/*
 * A one-time tip bubble that points at the class detail's course tab.
 */
package com.briretix.student.lib.clazz.info

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.briretix.student.lib.R

/**
 * Inflated without a parent and sized to its content.
 */
class GuideCoursePopWindow(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_guide_course, null),
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
) {
    init {
        isOutsideTouchable = true
        // Outside touches close the bubble, and the transparent background keeps only the bubble
        // visible.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // A tap on the bubble itself also closes it.
        contentView.setOnClickListener { dismiss() }
    }
}
