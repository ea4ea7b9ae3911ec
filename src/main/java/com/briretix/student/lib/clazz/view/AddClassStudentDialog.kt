/*
 * Hosts the add-student form in a centered, title-less dialog with a transparent window
 * background. The form finds its views through the dialog's findViewById and closes the dialog
 * through onClose. Every dismissal, onClose included, reaches form.cancel() through the dismiss
 * listener. Down presses outside the keyword field drop its focus and close the soft keyboard.
 * Taps outside the dialog are consumed instead of closing it.
 */
package com.briretix.student.lib.clazz.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.Window
import android.widget.EditText

import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.SoftKeyboardUtil

import com.briretix.student.lib.R

/**
 * 添加学生弹窗：点击外部不关闭，点在输入框外时收起键盘。
 */
class AddClassStudentDialog(
    context: Context,
    groupId: Int,
    alreadyIds: Collection<Int>,
    onAdded: Runnable,
) : Dialog(context) {

    private val form: AddClassStudentForm

    /**
     * requestWindowFeature has to run before setContentView. The content must exist before the
     * form is built, because the form looks up its views during construction.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_add_class_student)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.CENTER)
        setCanceledOnTouchOutside(false)

        form = AddClassStudentForm(
            context = context,
            find = { id -> findViewById<View>(id) },
            groupId = groupId,
            alreadyInClass = alreadyIds,
            capListHeight = false,
            onAdded = onAdded,
            onClose = { dismiss() },
        )

        setOnDismissListener { form.cancel() }
    }

    /**
     * Runs for every down press anywhere in the window, before child views get the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardOutsideInput(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returning true consumes outside down presses, so Dialog's default outside-touch handling
     * never acts on them.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            hideKeyboardOutsideInput(event)
            YXTLog.i(TAG, "outside tap keeps add dialog")
            return true
        }
        return super.onTouchEvent(event)
    }

    private fun hideKeyboardOutsideInput(event: MotionEvent) {
        val keyword = findViewById<EditText>(R.id.add_student_keyword) ?: return
        val keywordRect = Rect()
        keyword.getGlobalVisibleRect(keywordRect)
        // Window-relative event coordinates are tested against the global visible rect, so both are
        // in the window's space.
        if (!keywordRect.contains(event.x.toInt(), event.y.toInt())) {
            keyword.clearFocus()
            SoftKeyboardUtil.closeSoftKeyboard(context, keyword)
        }
    }

    private companion object {
        private const val TAG = "AddClassStudentDialog"
    }
}
