/*
 * Shows a bottom-anchored dialog with a wheel picker over grade names and reports the chosen name
 * through SelectGradeResult. The constructor stores the lists and callback, inflates the layout
 * and calls initView, which fills the picker and wires the buttons. onStart restyles the window
 * each time the dialog is shown, keeping it full width at the bottom and in immersive full screen.
 */
package com.briretix.student.lib.mine.info

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker

import com.briretix.student.lib.R

class PadSelectGradeDialog(context: Context, gradeList: ArrayList<String>, gradeIdList: ArrayList<Int>, grade: String, result: SelectGradeResult) : Dialog(context) {

    interface SelectGradeResult {
        fun selectGrade(grade: String)
    }

    var gradeIdList: ArrayList<Int>
    var gradeList: ArrayList<String>
    var grade: String
    var result: SelectGradeResult

    init {
        this.gradeList = gradeList
        this.gradeIdList = gradeIdList
        this.result = result
        this.grade = grade
        // The back key and outside touches cannot close it, so only the two buttons dismiss the
        // dialog.
        setCancelable(false)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_pad_select_grade)
        setCanceledOnTouchOutside(false)
        initView()
    }

    fun initView() {
        val wheelPicker = findViewById<WheelPicker>(R.id.wheel_picker)
        val cancel = findViewById<TextView>(R.id.cancel)
        val sure = findViewById<TextView>(R.id.sure)
        wheelPicker.indicator = true
        wheelPicker.data = gradeList
        // Preselects the stored grade by its index in gradeList; an empty grade keeps the picker's
        // default position.
        if(!TextUtils.isEmpty(grade)){
            wheelPicker.selectedItemPosition = gradeList.indexOf(grade)
        }
        cancel.setOnClickListener {
            dismiss()
        }
        sure.setOnClickListener {
            dismiss()
            val currentItemPosition = wheelPicker.currentItemPosition
            // The callback fires only when gradeIdList is non-empty and longer than the chosen
            // position, so position 3 needs at least four ids; the value passed is the name from
            // gradeList, not an id.
            if (gradeIdList.size!=0&&gradeIdList.size>currentItemPosition) {
                result.selectGrade(gradeList[currentItemPosition])
            }
        }
    }

    override fun onStart() {
        super.onStart()
        this.window?.decorView?.setPadding(0, 0, 0, 0)
        // The width change takes effect only once this attributes object is written back through
        // window.attributes below.
        val lp: WindowManager.LayoutParams? = this.window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        this.window?.setGravity(Gravity.BOTTOM)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.attributes = lp
        this.window?.decorView?.setBackgroundColor(Color.WHITE)
        this.window?.setWindowAnimations(R.style.bottomToTop)
        this.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        //系统栏出现时恢复沉浸式全屏
        this.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags.
            this.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }
    
}
