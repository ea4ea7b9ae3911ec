/*
 * One class notice: title, sender, time, text and links. Back returns to the notice list through
 * the OnJumpListener the host gives.
 */
package com.briretix.student.lib.clazz.notice.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.http.api.msg.Notice
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.notice.adapter.NoticeLinkListAdapter
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.main.OnJumpListener
import com.briretix.util.TimeUtil
import java.util.Date

/**
 * The notice and listener live in plain fields set by create, not in the arguments bundle.
 */
class NoticeDetailFragment : BaseFragment() {

    /**
     * Set only by create. A fragment made any other way, such as one re-created by the system, has
     * null here.
     */
    private var mNotice: Notice? = null
    private var mListener: OnJumpListener? = null

    override fun getName(): String = "公告详情"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.class_fragment_notice_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a notice the layout stays as inflated, and the back button gets no click
        // handler.
        val notice = mNotice ?: return
        view.findViewById<TextView>(R.id.tv_title).text = notice.title
        // Sender and send date on one line, two spaces apart. createAt is read by Date as epoch
        // milliseconds.
        view.findViewById<TextView>(R.id.tv_time).text = getString(R.string.class_notice_dialog_sender, notice.userName) + "  " +
            getString(R.string.class_notice_dialog_send_time, TimeUtil.Date2StringYMD(Date(notice.createAt)))
        view.findViewById<TextView>(R.id.tv_content).text = notice.content
        view.findViewById<RecyclerView>(R.id.notice_detail_rv_link).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = NoticeLinkListAdapter(requireContext()).apply { setItems(notice.links) }
        }
        view.findViewById<View>(R.id.iv_back).setOnClickListener {
            // Asks the host to show the received list. NoticeListFragment's listener answers by
            // popping this detail off the back stack.
            mListener?.toMsgListFragment(MsgType.Received)
        }
    }

    companion object {
        /**
         * The only way to supply the notice and the listener.
         */
        fun create(notice: Notice, listener: OnJumpListener): NoticeDetailFragment = NoticeDetailFragment().apply {
            mNotice = notice
            mListener = listener
        }
    }
}
