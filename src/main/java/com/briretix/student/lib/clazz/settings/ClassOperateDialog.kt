/*
 * Builds a popup of class actions, anchored to a given view, for one TeacherGroupEntity. The
 * constructor inflates the layout, routes every row's clicks to this object and configures the
 * EasyDialog. The caller then picks the visible rows with canOpera or cannotOpera and calls show,
 * which resizes the popup and sets the pin label. Each click goes through onClick, which runs the
 * matching action or listener callback and then dismisses the popup. Classes that isOverdue
 * reports as expired lose the rename and delete rows and get a shorter popup.
 */
package com.briretix.student.lib.clazz.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import cn.briretix.yxt.base.global.FragmentContainerBuilder
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.dialog.EasyDialog
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.info.AClassDetailActivity

class ClassOperateDialog(val context: Context, val entity: TeacherGroupEntity, val targetView: View) : View.OnClickListener {

    var mDialog: EasyDialog? = null
    lateinit var mView: View
    var layoutId = R.layout.dialog_group_function //弹框的布局
    /**
     * Starts true, so show() uses the short 88dp height unless canOpera() was called first.
     */
    var mIsNotCan = true //不可操作
    var mListener: Listener? = null
    lateinit var mHoldTop : TextView
    lateinit var mSettingAlias: TextView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_group_function, null)
        // The starting height is 88dp for an expired class and 176dp otherwise. show() always
        // replaces these params before the popup appears.
        val layoutParams = ViewGroup.LayoutParams(ViewUtil.dp2px(context, 144f),
                ViewUtil.dp2px(context, if (isOverdue(entity)) 88f else 176f))

        initView(contentView)

        // On a pad this sets the host window to fullscreen, which requires the context to be an
        // Activity or the cast throws.
        if (DeviceUtil.isPad()) (context as Activity).window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mView = contentView.also { it.layoutParams = layoutParams }

        mDialog = EasyDialog(context).apply {
            setLayout(mView)
                    .setLocationByAttachedView(targetView)
                    .setGravity(1)
                    .setTouchOutsideDismiss(true)
                    .setMarginLeftAndRight(24, 24)
                    .setMatchParent(false)
                    .setBackgroundColor(context.resources.getColor(R.color.white))
        }
    }

    private fun initView(contentView: View) {
        contentView.findViewById<View>(R.id.ll_detail).setOnClickListener(this)
        contentView.findViewById<View>(R.id.ll_modify_name).setOnClickListener(this)
        contentView.findViewById<View>(R.id.ll_modify_valid).setOnClickListener(this)
        contentView.findViewById<View>(R.id.ll_ask_count).setOnClickListener(this)
        contentView.findViewById<View>(R.id.ll_delete_class).setOnClickListener(this)

        mHoldTop = contentView.findViewById(R.id.hold_top)
        mSettingAlias = contentView.findViewById(R.id.setting_alias)
        mHoldTop.setOnClickListener(this)
        mSettingAlias.setOnClickListener(this)
    }


    //显示可操作
    fun canOpera(): ClassOperateDialog {
        mIsNotCan = false
        if (LoginRespUtil.isStudent()) {
            mView.findViewById<View>(R.id.ll_detail).visibility = View.VISIBLE
            mSettingAlias.visibility = View.GONE
        } else {
            mSettingAlias.visibility = View.VISIBLE
        }
        mView!!.findViewById<View>(R.id.ll_modify_name).visibility = View.VISIBLE
        mView!!.findViewById<View>(R.id.ll_modify_valid).visibility = View.VISIBLE
        mView!!.findViewById<View>(R.id.ll_ask_count).visibility = View.VISIBLE
        mView!!.findViewById<View>(R.id.ll_delete_class).visibility = View.VISIBLE

        // Even when the class is operable, rename and delete are hidden for an expired class,
        // which matches the 176dp height chosen in show().
        if (isOverdue(entity)) {
            mView!!.findViewById<View>(R.id.ll_modify_name).visibility = View.GONE
            mView!!.findViewById<View>(R.id.ll_delete_class).visibility = View.GONE
        }

        return this
    }

    //显示不可操作
    fun cannotOpera(): ClassOperateDialog {
        mIsNotCan = true
        if (LoginRespUtil.isStudent()) {
            mView.findViewById<View>(R.id.ll_detail).visibility = View.VISIBLE
            mSettingAlias.visibility = View.GONE
        } else {
            mSettingAlias.visibility = View.VISIBLE
        }
        mView!!.findViewById<View>(R.id.ll_modify_name).visibility = View.GONE
        mView!!.findViewById<View>(R.id.ll_modify_valid).visibility = View.GONE
        mView!!.findViewById<View>(R.id.ll_ask_count).visibility = View.GONE
        mView!!.findViewById<View>(R.id.ll_delete_class).visibility = View.GONE
        return this
    }


    override fun onClick(v: View?) {
        // A null view matches no branch, but the popup is still dismissed below.
        when (v?.id) {
            R.id.ll_detail -> goToDetail(entity)
            R.id.ll_modify_name -> modifyGroupName(entity)
            R.id.ll_modify_valid -> modifyGroupDate(entity)
            R.id.ll_ask_count -> modifyGroupAskTimes(entity)
            R.id.ll_delete_class -> deleteGroup(entity)
            R.id.hold_top -> mListener?.onTop(entity)
            R.id.setting_alias -> mListener?.onSettingAlias(entity)
        }
        mDialog?.dismiss()
    }

    fun show() {
        // Height selection: 264dp for an operable class that is still current, 176dp for an
        // operable but expired class, and 88dp whenever cannotOpera was the last mode set. The
        // student and non-student branches both give 88dp.
        var layoutParams = ViewGroup.LayoutParams(ViewUtil.dp2px(context, 144f), ViewUtil.dp2px(context, 264f))
        if (mIsNotCan) {
            layoutParams =
                    if (LoginRespUtil.isStudent()) ViewGroup.LayoutParams(ViewUtil.dp2px(context, 144f), ViewUtil.dp2px(context, 88f))
                    else ViewGroup.LayoutParams(ViewUtil.dp2px(context, 144f), ViewUtil.dp2px(context, 88f))
        } else {
            if (isOverdue(entity)) {
                layoutParams = ViewGroup.LayoutParams(ViewUtil.dp2px(context, 144f), ViewUtil.dp2px(context, 176f))
            }
        }
        mView.layoutParams = layoutParams

        // The label flips with the pin state: a pinned class shows the cancel-pin text. Because
        // this runs on every show, it overwrites any text set through setHoldTop.
        entity?.let {
            val msg = if (entity.isTop()) R.string.class_cancel_top else R.string.class_hold_top
            mHoldTop.text = context.getString(msg)
        }

        mDialog?.show()
    }

    /**
     * This method and the two that follow open the shared fragment container without a title bar,
     * hosting a different group-settings fragment keyed by the group id.
     */
    private fun modifyGroupName(group: TeacherGroupEntity) {
        FragmentContainerBuilder(context)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content_class", TsetGroupInfoFragment::class.java)
                .putExtra("group_id", group.id)
                .start()
    }

    private fun modifyGroupDate(group: TeacherGroupEntity) {
        FragmentContainerBuilder(context)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content_class", TsetGroupActiveFragment::class.java)
                .putExtra("group_id", group.id)
                .start()
    }

    private fun modifyGroupAskTimes(group: TeacherGroupEntity) {
        FragmentContainerBuilder(context)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content_class", TsetGroupQAFragment::class.java)
                .putExtra("group_id", group.id)
                .start()
    }

    private fun deleteGroup(group: TeacherGroupEntity) {
        // The delete request is sent only when the user confirms with OK. Cancel runs an empty
        // action.
        DialogUtil.showSimpleDialog(context, R.string.tip, R.string.dialog_del_confirm,
                R.string.commonui_cancel, {},
                R.string.commonui_ok) {
            DataService.getService().delGroup(LoginRespUtil.getToken(), group.id)
        }
    }

    private fun goToDetail(group: TeacherGroupEntity) {
        // Opens the class detail screen on its student list for this group.
        val intent = Intent(context, AClassDetailActivity::class.java)
        intent.putExtra("fragment_content", "student_list")
        intent.putExtra("group_id", group.id)
        intent.putExtra("no_title_bar", true)
        context.startActivity(intent)
    }

    //班级是否过期
    fun isOverdue(entity: TeacherGroupEntity): Boolean {
        // When endTime is 0, activeEndMs is used instead. For example, with endTime 0 and
        // activeEndMs 1000, the class counts as expired once the current time passes 1000 ms.
        val endtime = if (entity.endTime == 0L) entity.activeEndMs else entity.endTime
        return endtime < System.currentTimeMillis()
    }

    /**
     * Any text set here lasts only until the next show(), which rewrites the label from
     * entity.isTop.
     */
    fun setHoldTop(msg: String?){
        mHoldTop.text = msg
    }

    /**
     * Returns this so it chains with canOpera or cannotOpera before show(). A null listener makes
     * the pin and alias rows only dismiss the popup.
     */
    fun setListener(listener: Listener?): ClassOperateDialog {
        this.mListener = listener
        return this
    }

    interface Listener {
        fun onTop(bean: TeacherGroupEntity?)
        fun onSettingAlias(bean: TeacherGroupEntity?)
    }
}
