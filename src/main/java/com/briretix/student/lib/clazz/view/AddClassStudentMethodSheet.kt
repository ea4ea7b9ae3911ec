/*
 * Builds and shows a bottom sheet whose invite and search rows are each shown by their own flag.
 * Tapping a row dismisses the sheet first and then runs that row's callback. The close button only
 * dismisses. If both flags are false, the sheet still shows with only its close button.
 */
package com.briretix.student.lib.clazz.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.briretix.student.lib.R

import kotlin.jvm.JvmStatic

/** 添加学生方式选择：邀请 + 搜索。*/
object AddClassStudentMethodSheet {

    @JvmStatic
    fun show(
        context: Context,
        showSearch: Boolean,
        showInvite: Boolean,
        onInvite: Runnable,
        onSearch: Runnable,
    ) {
        val dialog = BottomSheetDialog(context)
        val contentView = LayoutInflater.from(context).inflate(R.layout.sheet_add_class_student_method, null)
        dialog.attach(contentView)
        contentView.findViewById<View>(R.id.add_student_close).setOnClickListener { dialog.dismiss() }

        val inviteRow = contentView.findViewById<View>(R.id.add_student_invite)
        inviteRow.visibility = if (showInvite) View.VISIBLE else View.GONE
        inviteRow.setOnClickListener {
            dialog.dismiss()
            onInvite.run()
        }

        val searchRow = contentView.findViewById<View>(R.id.add_student_search)
        searchRow.visibility = if (showSearch) View.VISIBLE else View.GONE
        // 只有搜索一项时补上 16dp 的上边距
        if (showSearch && !showInvite) {
            // The margin is applied only if the row's layout params support margins; otherwise the
            // layout is left as it is.
            val lp = searchRow.layoutParams as? ViewGroup.MarginLayoutParams
            if (lp != null) {
                // dp is converted to pixels with the display density and truncated, so a density
                // of 3 gives 48px.
                lp.topMargin = (16 * context.resources.displayMetrics.density).toInt()
                searchRow.layoutParams = lp
            }
        }
        searchRow.setOnClickListener {
            dialog.dismiss()
            onSearch.run()
        }
        // The sheet is shown only after every listener and visibility is set.
        dialog.show()
    }
}
