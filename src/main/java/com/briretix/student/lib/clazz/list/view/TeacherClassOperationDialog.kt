/*
 * The phone's sheet of class operations, the counterpart of the pad's ClassOperateDialog: class
 * detail, rename, validity, ask count and delete (only for a user who may operate the class),
 * pin and alias. setLocationAndHeight shows it at the given height in dp.
 */
package com.briretix.student.lib.clazz.list.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.base.global.FragmentContainerBuilder
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.settings.TsetGroupActiveFragment
import com.briretix.student.lib.clazz.settings.TsetGroupInfoFragment
import com.briretix.student.lib.clazz.settings.TsetGroupQAFragment
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Nothing shows until setLocationAndHeight is called. A null context or entity makes both that
 * method and onClick return without doing anything.
 */
class TeacherClassOperationDialog(
    private val context: Context?,
    private val entity: TeacherGroupEntity?,
    private val canOpera: Boolean,
) : View.OnClickListener {

    interface Listener {
        fun onTop(bean: TeacherGroupEntity?)
        fun onSettingAlias(bean: TeacherGroupEntity?)
    }

    /**
     * Pin and alias taps do nothing unless a listener was set before the tap.
     */
    private var mListener: Listener? = null
    private var mDialog: BottomSheetDialog? = null

    fun setListener(listener: Listener?) {
        mListener = listener
    }

    /**
     * Each call inflates a fresh view and builds a new sheet, which replaces mDialog.
     */
    fun setLocationAndHeight(heightDp: Int) {
        val context = context ?: return
        val group = entity ?: return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_group_function, null)
        // This object handles all seven item taps in onClick.
        for (id in intArrayOf(R.id.ll_detail, R.id.ll_modify_name, R.id.ll_modify_valid, R.id.ll_ask_count, R.id.ll_delete_class, R.id.hold_top, R.id.setting_alias)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        val operable = if (canOpera) View.VISIBLE else View.GONE
        // Without canOpera, the rename, validity, ask count and delete rows are gone, leaving
        // detail, pin and alias.
        for (id in intArrayOf(R.id.ll_modify_name, R.id.ll_modify_valid, R.id.ll_ask_count, R.id.ll_delete_class)) {
            view.findViewById<View>(id).visibility = operable
        }
        view.findViewById<View>(R.id.setting_alias).visibility = if (LoginRespUtil.isStudent()) View.GONE else View.VISIBLE
        // The pin row names the opposite of the current state: cancel for a pinned class, pin for
        // any other.
        view.findViewById<TextView>(R.id.hold_top).setText(if (group.isTop()) R.string.class_cancel_top else R.string.class_hold_top)
        mDialog = BottomSheetDialog(context).apply {
            // Full width, with the height converted from dp by ViewUtil.dp2px. For example, 234 dp
            // gives 234 times the screen density in pixels.
            setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(context, heightDp.toFloat())))
            show()
        }
    }

    override fun onClick(v: View) {
        val context = context ?: return
        val group = entity ?: return
        when (v.id) {
            // AClassDetailActivity, by name: it builds with the web module's page classes.
            R.id.ll_detail -> context.startActivity(Intent().setClassName(context, "com.briretix.student.lib.clazz.info.AClassDetailActivity")
                .putExtra("group_id", group.id).putExtra("no_title_bar", true))
            R.id.ll_modify_name -> openSetting(context, TsetGroupInfoFragment::class.java, group)
            R.id.ll_modify_valid -> openSetting(context, TsetGroupActiveFragment::class.java, group)
            R.id.ll_ask_count -> openSetting(context, TsetGroupQAFragment::class.java, group)
            // Delete asks for confirmation first. Cancel does nothing, and the request is made
            // only on OK.
            R.id.ll_delete_class -> DialogUtil.showSimpleDialog(context, R.string.tip, R.string.dialog_del_confirm,
                R.string.commonui_cancel, {}, R.string.commonui_ok) {
                DataService.getService().delGroup(LoginRespUtil.getToken(), group.id)
            }
            // The sheet does not pin or rename itself. Both actions go to the listener.
            R.id.hold_top -> mListener?.onTop(group)
            R.id.setting_alias -> mListener?.onSettingAlias(group)
        }
        // Any tap closes the sheet. The delete confirmation is a separate dialog, so it stays
        // open.
        mDialog?.dismiss()
    }

    /**
     * Every settings page gets the class id under "group_id" and no title bar.
     */
    private fun openSetting(context: Context, fragment: Class<*>, group: TeacherGroupEntity) {
        FragmentContainerBuilder(context)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", fragment)
            .putExtra("group_id", group.id)
            .start()
    }
}
