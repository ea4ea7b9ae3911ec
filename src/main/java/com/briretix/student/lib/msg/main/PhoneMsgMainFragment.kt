/*
 * Hosts the phone message screen, which has a back button that finishes the activity, an add
 * button for composing, and a two-tab bar that swaps message lists into fl_container. Students
 * never see the add button or the tab bar, so they only get the received list. For other roles,
 * the add button first fetches the group list. It opens the composer only when that list is
 * non-empty, and otherwise it shows a toast.
 */
package com.briretix.student.lib.msg.main

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.list.GetGroupListViewModel
import com.briretix.student.lib.msg.list.MsgListFragment

class PhoneMsgMainFragment : BaseWebViewFragment() {

    /**
     * Assigned in initTabBar. Because these are lateinit, any call to selectMessageType before
     * that throws.
     */
    private lateinit var mTvSentMsg: TextView
    private lateinit var mTvReceivedMsg: TextView

    override fun getName(): String {
        return getString(R.string.message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.msg_fragment_msg_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBackBtn(view)
        initAddMsgBtn(view)
        initTabBar(view)
        // Received is the default tab. This call must come after initTabBar, which assigns the
        // text views it styles.
        selectMessageType(MsgType.Received)
    }

    private fun initBackBtn(view: View) {
        val ivBack = view.findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            activity?.finish()
        }
    }

    private fun initAddMsgBtn(view: View) {
        val ivAdd = view.findViewById<ImageView>(R.id.iv_add_message)
        // Students get no compose entry at all. For other roles, visibility follows the org
        // setting, but the click listener is attached either way.
        if(LoginRespUtil.isStudent()){
            ivAdd.visibility = View.GONE
        }else{
            if(OrgSettingUtil.getInstance().enableSendMsg()){
                ivAdd.visibility = View.VISIBLE
            }else{
                ivAdd.visibility = View.GONE
            }
            ivAdd.setOnClickListener {
                ViewUtil.disallowClick(it)
                this.getGroupList()
            }
        }
    }

    private fun getGroupList() {
        // A new view model is made on every tap. Its observers are tied to the view lifecycle, so
        // they stop delivering once the view is destroyed.
        val viewModel = GetGroupListViewModel()
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            // No group to send to: tell the user instead of opening the editor
            if (it.isEmpty()) {
                ToastUtil.showToastDialog(context, R.string.can_not_send_message)
            } else {
                val intent = Intent(activity, FragmentContainerActivity::class.java)
                // These extras select the create_msg content and pass no_title_bar as true for
                // FragmentContainerActivity to read.
                intent.putExtra("fragment_content", "create_msg")
                intent.putExtra("no_title_bar", true)
                startActivity(intent)
            }
        }
        viewModel.failureLiveData.observe(viewLifecycleOwner) {
            ToastUtil.showShort(mContext, getString(R.string.dialog_content_network_err))
        }
        // The observers are attached first, and then the request is fired. Results come back
        // through either successLiveData or failureLiveData.
        viewModel.getGroupList()
    }

    private fun initTabBar(view: View) {
        val llTabBar = view.findViewById<LinearLayout>(R.id.ll_tabbar)
        // Hiding the tab bar for students means they have no way to switch to the sent list.
        if(LoginRespUtil.isStudent()){
            llTabBar.visibility = View.GONE
        }else{
            llTabBar.visibility = View.VISIBLE
        }
        mTvReceivedMsg = view.findViewById(R.id.tv_received_message)
        mTvReceivedMsg.setOnClickListener {
            selectMessageType(MsgType.Received)
        }
        mTvSentMsg = view.findViewById(R.id.tv_sent_message)
        mTvSentMsg.setOnClickListener {
            selectMessageType(MsgType.Sent)
        }
    }

    /**
     * Marks the chosen tab as selected and bold, clears the other tab, and then shows its list.
     * Tapping the tab that is already active still rebuilds the list.
     */
    private fun selectMessageType(type: MsgType) {
        when (type) {
            MsgType.Received -> {
                mTvSentMsg.isSelected = false
                mTvSentMsg.typeface = Typeface.DEFAULT
                mTvReceivedMsg.isSelected = true
                mTvReceivedMsg.typeface = Typeface.DEFAULT_BOLD
            }
            MsgType.Sent -> {
                mTvSentMsg.isSelected = true
                mTvSentMsg.typeface = Typeface.DEFAULT_BOLD
                mTvReceivedMsg.isSelected = false
                mTvReceivedMsg.typeface = Typeface.DEFAULT
            }
        }
        showContainerFragment(type)
    }

    private fun showContainerFragment(type: MsgType) {
        // Each switch creates a fresh MsgListFragment, which replaces whatever was in
        // fl_container. It goes through the child fragment manager, so the list lives inside this
        // fragment.
        val fragment = MsgListFragment.create(type)
        FragmentUtils.replace(childFragmentManager, R.id.fl_container, fragment)
    }

}
