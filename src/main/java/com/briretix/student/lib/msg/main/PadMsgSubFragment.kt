/*
 * Renders the inbox/outbox selector pane and the new-message button. Tapping a row recolors both
 * rows and forwards the chosen MsgType to mOnJumpListener. The add button loads groups through
 * GetGroupListViewModel and opens a PadSendMsgDialog only when the list is non-empty. That dialog,
 * kept in mSendMessageDialog, is shared with onActivityResult, which routes picture-processing
 * results and picked files into it. setOnMasterListener must be called before the view is created,
 * because onViewCreated already selects Received and notifies the listener.
 */
package com.briretix.student.lib.msg.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.util.YxtDialogUtil
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.dialog.PadSendMsgDialog
import com.briretix.student.lib.msg.list.GetGroupListViewModel
import com.briretix.student.lib.util.file.FileUtil
import net.evtatec.image.picturelib.PictureProcess

class PadMsgSubFragment : BaseWebViewFragment() {
    /**
     * Stays null until setOnMasterListener is called, and while it is null, tab changes only
     * recolor the rows.
     */
    private var mOnJumpListener : OnJumpListener ?= null
    /**
     * These views are assigned in onViewCreated, so selectMessageType must not run before that or
     * it throws on uninitialized properties.
     */
    private lateinit var mLlReceivedMessage : LinearLayout
    private lateinit var mTvReceivedMessage : TextView
    private lateinit var mLlSentMessage : LinearLayout
    private lateinit var mTvSentMessage : TextView
    /**
     * Holds the most recently opened send dialog; while it is null, picture and file results in
     * onActivityResult are ignored.
     */
    private var mSendMessageDialog : PadSendMsgDialog ?= null

    fun setOnMasterListener(onJumpListener: OnJumpListener) {
        mOnJumpListener = onJumpListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.msg_fragment_msg_master, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //是否显示发送消息.
        initAddMsgBtn(view)
        //收件箱.
        mLlReceivedMessage = view.findViewById(R.id.ll_received_message)
        mTvReceivedMessage = view.findViewById(R.id.tv_received_message)
        mLlReceivedMessage.setOnClickListener { selectMessageType(MsgType.Received)}
        //发件箱.
        mLlSentMessage = view.findViewById(R.id.ll_sent_message)
        mTvSentMessage = view.findViewById(R.id.tv_sent_message)
        // The default selection below also triggers the listener, which loads the received list in
        // the parent.
        mLlSentMessage.setOnClickListener { selectMessageType(MsgType.Sent) }
        //默认选择收件箱消息
        selectMessageType(MsgType.Received)
    }

    /**
     * 是否显示新建消息.
     */
    private fun initAddMsgBtn(rootView: View){
        val addMsgBtn = rootView.findViewById<ImageView>(R.id.iv_add_message)
        // Only visibility depends on the org setting; the click listener is attached either way.
        if (OrgSettingUtil.getInstance().enableSendMsg()) {
            addMsgBtn.visibility = View.VISIBLE
        } else {
            addMsgBtn.visibility = View.GONE
        }
        addMsgBtn.setOnClickListener {
            ViewUtil.disallowClick(it)
            getGroupList()
        }
    }

    private fun getGroupList() {
        val getGroupListViewModel = GetGroupListViewModel()
        // A new ViewModel is created on every click, and its observers are tied to
        // viewLifecycleOwner so they stop once the view is destroyed.
        getGroupListViewModel.successLiveData.observe(viewLifecycleOwner) { list ->
            if (list.isEmpty()) {
                // 没有可用的群组, 无法发送消息
                ToastUtil.showToastDialog(context, R.string.can_not_send_message)
            } else {
                // Each successful load builds a fresh dialog and overwrites the previous reference
                // that onActivityResult uses.
                mSendMessageDialog = PadSendMsgDialog(requireContext(), this)
                if (mSendMessageDialog == null || !mSendMessageDialog!!.isShowing) {
                    mSendMessageDialog?.show()
                }
            }
        }
        getGroupListViewModel.failureLiveData.observe(viewLifecycleOwner) {
            ToastUtil.showShort(
                mContext,
                getString(R.string.dialog_content_network_err)
            )
        }
        // The request starts only after both observers are attached, so neither outcome is missed.
        getGroupListViewModel.getGroupList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for request code 1104 go unchanged to the dialog's mPictureProcess when one
        // exists.
        if (requestCode == PictureProcess.REQUEST_GALLERY) {
            //图片处理结果.
            if (mSendMessageDialog?.mPictureProcess != null) {
                mSendMessageDialog?.mPictureProcess?.onProcessResult(requestCode, resultCode, data)
            }
        } else if (requestCode == PadSendMsgDialog.REQUEST_FILE) {
            //文件选择.
            if (FileUtil.isOverFileSize(
                    context, data,
                    209715200L,
                    20971520L
                )
            ) {
                var type: String? = null
                val ctx = context
                if (ctx != null) {
                    // The MIME type is resolved only while a context is attached; otherwise null
                    // goes to the dialog.
                    type = data!!.resolveType(ctx)
                }
                YxtDialogUtil.showOverFileSizeDialog(
                    mContext, type,
                    200L
                )
                return
            }
            // An accepted file is parsed and handed to the open dialog; if no dialog exists, it is
            // dropped.
            val localFile = FileUtil.parseLocalFile(context, data)
            mSendMessageDialog?.setLocalFile(localFile)
        }
    }

    /**
     * Example: choosing Sent gives the sent row a color_f1f3f6 background with titleColor text and
     * resets the received row to white with textColor; Received does the mirror image.
     */
    private fun selectMessageType(action: MsgType) {
        when(action) {
            MsgType.Received -> {
                mLlReceivedMessage.setBackgroundColor(requireContext().getColor(R.color.color_f1f3f6))
                mTvReceivedMessage.setTextColor(requireContext().getColor(R.color.titleColor))
                mLlSentMessage.setBackgroundColor(requireContext().getColor(R.color.white))
                mTvSentMessage.setTextColor(requireContext().getColor(R.color.textColor))
            }
            MsgType.Sent -> {
                mLlReceivedMessage.setBackgroundColor(requireContext().getColor(R.color.white))
                mTvReceivedMessage.setTextColor(requireContext().getColor(R.color.textColor))
                mLlSentMessage.setBackgroundColor(requireContext().getColor(R.color.color_f1f3f6))
                mTvSentMessage.setTextColor(requireContext().getColor(R.color.titleColor))
            }
        }
        // The listener is notified even when the same tab is tapped again, so the list pane is
        // replaced every time.
        mOnJumpListener?.toMsgListFragment(action)
    }
}
