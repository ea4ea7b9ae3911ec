/*
 * The notices of one class (argument "group_id"), newest first, as NoticeListAdapter rows; a tap
 * marks the notice read and shows it. On a pad the class detail hosts the list and gets back and
 * row taps through Listener; on a phone the list has its own screen (launchActivityFrom) and
 * shows a notice in NoticeDetailFragment on top of itself.
 */
package com.briretix.student.lib.clazz.notice.list

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.base.global.FragmentContainerBuilder
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.http.bean.MsgEntity
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.notice.detail.NoticeDetailFragment
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.main.OnJumpListener

/**
 * Works in one of two modes, depending on whether create gave it a Listener.
 */
class NoticeListFragment : BaseFragment() {

    interface Listener {
        fun onBack()
        fun onItemClick(notice: Notice)
    }

    /**
     * Null when the fragment is built by class, as launchActivityFrom does. Back then finishes the
     * activity, and taps show the detail here.
     */
    private var mListener: Listener? = null
    private val mViewModel by lazy { GetGroupNoticeListViewModel() }
    /**
     * Created with the fragment, so it outlives view re-creation.
     */
    private val mAdapter = NoticeListAdapter(mutableListOf())

    override fun getName(): String = "班级公告"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.class_fragment_notice_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val state = view.findViewById<StateLayout>(R.id.notice_list_state)
        view.findViewById<RecyclerView>(R.id.notice_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        view.findViewById<View>(R.id.notice_list_back).setOnClickListener {
            // onBack returns Unit, which is non-null, so finish runs only when there is no
            // listener.
            mListener?.onBack() ?: requireActivity().finish()
        }
        mAdapter.setOnClickListener(object : NoticeListAdapter.OnClickListener {
            override fun onItemClick(item: Notice) {
                // The same Elvis rule: a listener takes the tap, else the detail opens here.
                mListener?.onItemClick(item) ?: showDetail(item)
            }
        })
        mViewModel.successLiveData.observe(viewLifecycleOwner) {
            mAdapter.setList(it)
            // An empty list shows the empty text. A failed load shows the error state instead.
            if (it.isEmpty()) state.showEmpty(R.string.notice_list_empty) else state.showContent()
        }
        mViewModel.failureLiveData.observe(viewLifecycleOwner) { state.showError() }
        // Loads once per view creation. requireArguments throws without a bundle, and a missing
        // key reads as 0.
        mViewModel.getClassNoticeList(requireArguments().getInt(GROUP_ID))
    }

    private fun showDetail(notice: Notice) {
        val detail = NoticeDetailFragment.create(notice, object : OnJumpListener {
            override fun toMsgListFragment(type: MsgType) {
                // Back from the detail pops it, uncovering the list.
                parentFragmentManager.popBackStack()
            }

            override fun toMsgDetailFragment(type: MsgType, msgEntity: MsgEntity) {
            }
        })
        // Added into this fragment's own container on top of the list rather than replacing it, so
        // the list keeps its state and back pops only the detail.
        parentFragmentManager.beginTransaction().add(id, detail).addToBackStack(null).commit()
    }

    companion object {
        private const val GROUP_ID = "group_id"

        fun create(groupId: Int, listener: Listener): NoticeListFragment = NoticeListFragment().apply {
            // The group id goes into arguments, so it survives re-creation. The listener does not.
            arguments = Bundle().apply { putInt(GROUP_ID, groupId) }
            mListener = listener
        }

        /**
         * Opens the list on its own screen with no listener, passing the id as an extra under the
         * same key.
         */
        fun launchActivityFrom(activity: Activity, groupId: Int) {
            FragmentContainerBuilder(activity)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content_class", NoticeListFragment::class.java)
                .putExtra(GROUP_ID, groupId)
                .start()
        }
    }
}
