/*
 * The pad eye-protection page's interval picker: a bottom dialog with a wheel over the interval
 * names, starting at the current choice, that reports the chosen position through
 * SelectGradeResult when confirmed. It shares its layout and look with PadSelectGradeDialog.
 */
package com.briretix.student.lib.mine.settings.eyeprotect

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker

import com.briretix.student.lib.R

/**
 * The wheel lists the strings in the order given, so the position reported back indexes the same
 * list the caller passed. selectPosition is the starting row, and a negative value leaves the
 * wheel at its default start.
 */
class PadSelectDurationDialog(
    context: Context,
    private val selectPosition: Int,
    private val list: List<String>,
    private val result: SelectGradeResult
) : Dialog(context) {

    interface SelectGradeResult {
        fun selectPosition(position: Int)
    }

    /**
     * Back-key and outside-touch cancelling are both off, so only the cancel and sure buttons
     * close the dialog. Cancel reports nothing.
     */
    init {
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_pad_select_grade)
        setCanceledOnTouchOutside(false)
        val wheelPicker = findViewById<WheelPicker>(R.id.wheel_picker)
        wheelPicker.indicator = true
        wheelPicker.data = list
        if (selectPosition >= 0) {
            wheelPicker.selectedItemPosition = selectPosition
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener { dismiss() }
        // The dialog closes before the callback runs, so the caller sees it gone when it handles
        // the choice.
        findViewById<TextView>(R.id.sure).setOnClickListener {
            dismiss()
            // With an empty list nothing is reported: position 0 is not below size 0.
            if (wheelPicker.currentItemPosition < list.size) {
                result.selectPosition(wheelPicker.currentItemPosition)
            }
        }
    }

    /**
     * This runs each time the dialog shows. The window spans the full width, sits at the bottom
     * with no decor padding, and slides in with the bottomToTop animation.
     */
    override fun onStart() {
        super.onStart()
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Writing the attributes back is what applies the MATCH_PARENT width to the window.
        window?.attributes = lp
        window?.decorView?.setBackgroundColor(Color.WHITE)
        window?.setWindowAnimations(R.style.bottomToTop)
    }
}
