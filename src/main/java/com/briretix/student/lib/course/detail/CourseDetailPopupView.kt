/*
 * Shows a small focusable popup holding one checkbox that toggles whether mastered course content
 * is hidden. show() loads the checkbox from the value stored through SpUtil, keeps the caller's
 * callback and attaches a listener. A change writes the preference, invokes the callback, shows a
 * success toast and dismisses. dismiss() detaches the listener, so show() must run again before a
 * change has any effect.
 */
package com.briretix.student.lib.course.detail

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.PopupCourseDetailBinding

class CourseDetailPopupView(val context: Context) : PopupWindow() {

    private var popupCourseDetailBinding: PopupCourseDetailBinding =
        PopupCourseDetailBinding.inflate(LayoutInflater.from(context))

    init {
        contentView = popupCourseDetailBinding.root
        isOutsideTouchable = true
        isFocusable = true
        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        elevation = 4f
    }

    private var onHideMasteredContent: ((Boolean) -> Unit)? = null

    fun show(view: View, hideMasteredContent: ((Boolean) -> Unit)?) {
        // The saved state is set before the listener is attached, so restoring it neither fires
        // the callback nor writes the preference again.
        popupCourseDetailBinding.cbHideMasteredContent.isChecked = SpUtil.isHideCourseMastered()
        this.onHideMasteredContent = hideMasteredContent
        popupCourseDetailBinding.cbHideMasteredContent.setOnCheckedChangeListener { _, isChecked ->
            SpUtil.setHideCourseMastered(isChecked)
            this.onHideMasteredContent?.invoke(isChecked)
            ToastUtil.showToastDialog(context, R.string.opt_success)
            dismiss()
        }
        val location = IntArray(2)
        view.getLocationInWindow(location)
        showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0] - ViewUtil.dp2px(context, 226f),
            location[1] + ViewUtil.dp2px(context, 40f)
        )
    }

    override fun dismiss() {
        super.dismiss()
        popupCourseDetailBinding.cbHideMasteredContent.setOnCheckedChangeListener(null)
    }
}
