/*
 * Wires up the invite-code panel used by both a popup window and a bottom sheet. bind fills in the
 * code and shows the detail area only while inviting is allowed. It also hooks up the switch, copy
 * and save actions. The switch keeps a local state and reports only user-pressed changes to
 * onChanged; any other change is reverted. showPopup inflates the panel into a focusable popup,
 * reuses bind, and adds an optional back action.
 */
package com.briretix.student.lib.clazz.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.core.content.ContextCompat

import cn.briretix.yxt.commonui.util.view.ViewUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.student.invite.InviteStudentDialog

import kotlin.jvm.JvmStatic

/** 邀请码 + 加入班级权限开关（含复制/保存），供弹层与底部弹窗复用。*/
object AddClassStudentInvite {

    fun bind(
        context: Context,
        root: View,
        groupCode: String,
        className: String?,
        canInvite: Boolean,
        onChanged: InviteStudentDialog.CanInviteResult,
    ) {
        val detail = root.findViewById<View>(R.id.add_student_invite_detail)
        val codeText = root.findViewById<android.widget.TextView>(R.id.add_student_invite_code)
        val toggle = root.findViewById<android.widget.Switch>(R.id.add_student_invite_switch)
        codeText.text = groupCode
        detail.visibility = if (canInvite) View.VISIBLE else View.GONE
        // With save state off, view-state restoration cannot overwrite the checked value set here.
        toggle.isSaveEnabled = false
        var state = canInvite
        // Guards the listener against its own rollback of isChecked, which would otherwise
        // re-enter it.
        var suppressListener = false
        // The old listener is removed before the initial value is set, so setting it triggers no
        // callback.
        toggle.setOnCheckedChangeListener(null)
        toggle.isChecked = canInvite
        // Skips the switch animation so the initial state shows at once.
        toggle.jumpDrawablesToCurrentState()
        toggle.setOnCheckedChangeListener { buttonView, isChecked ->
            if (suppressListener) return@setOnCheckedChangeListener
            // 非用户按下的变化回滚到已生效的状态
            if (!buttonView.isPressed) {
                // For example, if state is true and an unpressed uncheck arrives, the switch is
                // set back to true and onChanged is not called.
                if (isChecked != state) {
                    suppressListener = true
                    buttonView.isChecked = state
                    buttonView.jumpDrawablesToCurrentState()
                    suppressListener = false
                }
                return@setOnCheckedChangeListener
            }
            // A pressed event that repeats the current value does not call onChanged again.
            if (isChecked == state) return@setOnCheckedChangeListener
            state = isChecked
            detail.visibility = if (state) View.VISIBLE else View.GONE
            onChanged.invite(state)
        }
        root.findViewById<View>(R.id.add_student_invite_copy).setOnClickListener {
            // Copy and save read the code text when clicked, not when bound.
            InviteStudentDialog.copyInvite(context, className, codeText.text?.toString().orEmpty())
        }
        root.findViewById<View>(R.id.add_student_invite_save).setOnClickListener {
            InviteStudentDialog.saveInviteDoc(context, className, codeText.text?.toString().orEmpty())
        }
    }

    @JvmStatic
    fun showPopup(
        context: Context,
        anchor: View,
        groupCode: String,
        className: String?,
        canInvite: Boolean,
        onChanged: InviteStudentDialog.CanInviteResult,
        onBack: Runnable?,
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_add_class_student_invite, null)
        // The popup is fixed at 320dp wide and wraps its height.
        val width = ViewUtil.dp2px(context, 320f)
        val popupWindow = PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
            isOutsideTouchable = true
            contentView.background = null
            contentView.elevation = 0f
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_add_student_popup)?.mutate())
            elevation = ViewUtil.dp2px(context, 12f).toFloat()
        }
        bind(context, contentView, groupCode, className, canInvite, onChanged)
        val backView = contentView.findViewById<View>(R.id.add_student_back)
        if (onBack == null) {
            backView.visibility = View.GONE
        } else {
            backView.setOnClickListener {
                // The popup is dismissed before onBack runs, so the caller can open another view
                // without this one still showing.
                popupWindow.dismiss()
                onBack.run()
            }
        }
        // An x offset of anchor.width minus width lines up the popup's right edge with the
        // anchor's right edge, and the popup sits 8dp below the anchor.
        popupWindow.showAsDropDown(anchor, anchor.width - width, ViewUtil.dp2px(context, 8f))
    }
}
