/*
 * Shows the invite-code panel as a secondary bottom sheet. The inflated layout is attached to this
 * dialog and filled in by AddClassStudentInvite.bind. It is then given back and close actions that
 * end by dismissing the sheet.
 */
package com.briretix.student.lib.clazz.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import cn.briretix.yxt.util.logger.YXTLog

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.student.invite.InviteStudentDialog

/** 添加学生的邀请码二级底部弹窗。*/
class AddClassStudentInviteSheet(
    context: Context,
    groupCode: String,
    className: String?,
    canInvite: Boolean,
    onChanged: InviteStudentDialog.CanInviteResult,
    private val onBack: Runnable?,
) : BottomSheetDialog(context) {

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.sheet_add_class_student_invite, null)
        attach(contentView)
        AddClassStudentInvite.bind(context, contentView, groupCode, className, canInvite, onChanged)
        // onBack may be null. It is passed on together with a lambda that dismisses this sheet.
        bindBack(contentView.findViewById(R.id.add_student_back), onBack) { dismiss() }
        // Close only dismisses and never runs onBack.
        contentView.findViewById<View>(R.id.add_student_close).setOnClickListener { dismiss() }
        YXTLog.i(TAG, "show invite sheet")
    }

    private companion object {
        private const val TAG = "AddClassStudentInviteSheet"
    }
}
