/*
 * The list of received or sent messages (GetMsgListViewModel, rows by MsgListAdapter). A row opens
 * the message: through the host's OnJumpListener on pads, in the detail screen of its own on
 * phones. The title bar's cancel button shows when the host passes isShowToWorkspace = true.
 */
package com.briretix.student.lib.msg.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.detail.MsgDetailFragment
import com.briretix.student.lib.msg.main.OnJumpListener

/**
 * Build this through create. Only the type and the cancel flag live in the arguments, while the
 * jump listener is a plain field. A recreated instance therefore opens messages on the phone path.
 */
class MsgListFragment : BaseFragment() {

    private var onJumpListener: OnJumpListener? = null
    /**
     * The adapter is rebuilt in each onViewCreated. Reading it before the first view exists
     * throws, because the lateinit is not yet initialised.
     */
    lateinit var adapter: MsgListAdapter
        private set

    private val type: MsgType
        get() = arguments?.getSerializable(ARG_TYPE) as? MsgType ?: MsgType.Received

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.msg_fragment_msg_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).setText(
            if (type == MsgType.Sent) R.string.sent_message else R.string.received_message
        )
        val cancel = view.findViewById<ImageView>(R.id.cancel_btn)
        // A missing flag reads false, so the button stays hidden unless create was given true.
        cancel.visibility = if (arguments?.getBoolean(ARG_SHOW_TO_WORKSPACE) == true) View.VISIBLE else View.GONE
        // Cancel finishes the whole hosting activity, not just this list.
        cancel.setOnClickListener { activity?.finish() }
        adapter = MsgListAdapter(ArrayList(), type)
        // Row click, more and reply all open the message the same way, and a null item is ignored.
        adapter.setOnClickListener(object : MsgListAdapter.OnClickListener {
            override fun onItemClick(item: MsgEntity?) {
                item?.let { open(it) }
            }

            override fun onMore(moreView: View, item: MsgEntity?) {
                item?.let { open(it) }
            }

            override fun onReply(item: MsgEntity?) {
                item?.let { open(it) }
            }
        })
        val list = view.findViewById<RecyclerView>(R.id.rv_message_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        val empty = view.findViewById<TextView>(R.id.tv_empty)
        val viewModel = ViewModelProvider(this).get(GetMsgListViewModel::class.java)
        // Each result replaces the adapter's rows, and the empty text shows only for an empty
        // result.
        viewModel.successLiveData.observe(viewLifecycleOwner) {
            adapter.setList(it)
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.failureLiveData.observe(viewLifecycleOwner) { YXTLog.e(TAG, "message list failed: $it") }
        // Only the list that matches the type is fetched.
        if (type == MsgType.Sent) viewModel.getSentMessage() else viewModel.getReceivedMessage()
    }

    private fun open(message: MsgEntity) {
        val listener = onJumpListener
        // With a listener the host swaps panes itself. Without one, a destroyed view or a parent
        // that is not a View makes the elvis return leave the row unopened.
        if (listener != null) {
            listener.toMsgDetailFragment(type, message)
        } else {
            // Phone: the detail replaces the list in the same pane, and its back comes here.
            val container = (view?.parent as? View)?.id ?: return
            // The detail is created with no listener and added to the back stack, so its back pops
            // this transaction and the list returns.
            parentFragmentManager.beginTransaction()
                .replace(container, MsgDetailFragment.create(type, message, null))
                .addToBackStack(null)
                .commit()
        }
    }

    companion object {
        private const val TAG = "MsgListFragment"
        private const val ARG_TYPE = "msg_type"
        private const val ARG_SHOW_TO_WORKSPACE = "is_show_to_workspace"

        @JvmStatic
        @JvmOverloads
        fun create(type: MsgType, isShowToWorkspace: Boolean? = false, listener: OnJumpListener? = null): MsgListFragment {
            val fragment = MsgListFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_TYPE, type)
                putBoolean(ARG_SHOW_TO_WORKSPACE, isShowToWorkspace == true)
            }
            // The listener is kept only in the field, not in the arguments.
            fragment.onJumpListener = listener
            return fragment
        }
    }
}
