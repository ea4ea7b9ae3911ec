/*
 * Builds the tablet message screen as two panes: it inflates a student or teacher layout depending
 * on LoginRespUtil.isStudent(), puts a PadMsgSubFragment into the fl_master pane and a message
 * list into fl_container. The fragment is the OnJumpListener for the sub fragment, the list and
 * the detail, so every navigation request comes back here and replaces whatever is in
 * fl_container. Because the sub fragment also selects Received when its view is created, the
 * received list can be installed twice at startup.
 */
package com.briretix.student.lib.msg.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.detail.MsgDetailFragment
import com.briretix.student.lib.msg.list.MsgListFragment

class PadMsgMainFragment : BaseWebViewFragment(), OnJumpListener {

    override fun getName(): String {
        return getString(R.string.message)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //区分学生端和老师端的布局
        val layoutRes = if (LoginRespUtil.isStudent()) R.layout.msg_fragment_pad_msg_student
            else R.layout.msg_fragment_pad_msg_teacher
        return inflater.inflate(
            layoutRes,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //主模块.
        showMasterFragment(view)
        //子模块.
        showContainerFragment(MsgType.Received)
    }

    /**
     * 主模块.
     */
    private fun showMasterFragment(rootView: View) {
        rootView.findViewById<View>(R.id.fl_master)?.let {
            val containerFragment = PadMsgSubFragment()
            // 设置MasterFragment跳转监听器
            containerFragment.setOnMasterListener(this)
            // The pane's own resolved id is used, so the sub fragment only goes in when the layout
            // actually contains fl_master.
            FragmentUtils.replace(childFragmentManager, it.id, containerFragment)
        }
    }

    /**
     * 子模块.
     */
    private fun showContainerFragment(msgType: MsgType) {
        // This is null when the fragment was created without arguments, and it is passed on to
        // MsgListFragment.create unchanged.
        val isShowToWorkspace = arguments?.getBoolean("state_back_button")
        val msgListFragment = MsgListFragment.create(msgType, isShowToWorkspace, this)
        FragmentUtils.replace(childFragmentManager, R.id.fl_container, msgListFragment)
    }

    override fun toMsgListFragment(type: MsgType) {
        showContainerFragment(type)
    }

    /**
     * The detail replaces the list in the same pane, and this fragment is passed along so the
     * detail can later ask for a list again.
     */
    override fun toMsgDetailFragment(type: MsgType, msgEntity: MsgEntity) {
        FragmentUtils.replace(
            childFragmentManager, R.id.fl_container,
            MsgDetailFragment.create(type, msgEntity, this)
        )
    }
}
