/*
 * One message in full (GetMsgDetailViewModel; reading a received message marks it read on the
 * server): sender or receivers, time and text. The more button deletes it from the user's lists
 * (DeleteMsgDetailViewModel) and goes back to the list, as the back button does: through the
 * host's OnJumpListener on pads, by popping the back stack on phones.
 */
package com.briretix.student.lib.msg.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseFragment
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.main.OnJumpListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Build this through create. The type and the message live in the arguments, but the jump listener
 * is a plain field. A fragment the system recreates therefore has no listener, so back and delete
 * then pop the back stack.
 */
class MsgDetailFragment : BaseFragment() {

    private var onJumpListener: OnJumpListener? = null

    /**
     * This is read from the arguments on each access. A missing or wrong-typed value falls back to
     * Received.
     */
    private val type: MsgType
        get() = arguments?.getSerializable(ARG_TYPE) as? MsgType ?: MsgType.Received

    /**
     * Unlike type, this has no fallback. The arguments must hold a MsgEntity, as create puts
     * there, or the cast throws.
     */
    private val message: MsgEntity
        get() = arguments?.getSerializable(ARG_MESSAGE) as MsgEntity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.msg_fragment_msg_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.iv_back).setOnClickListener { back() }
        view.findViewById<View>(R.id.iv_reply).visibility = View.GONE
        val name = view.findViewById<TextView>(R.id.tv_name)
        val time = view.findViewById<TextView>(R.id.tv_time)
        val content = view.findViewById<TextView>(R.id.tv_content)
        // ViewModelProvider(this) scopes both view models to the fragment, so they outlive a view
        // rebuild. The observers use viewLifecycleOwner, so they are dropped with the view.
        val detailViewModel = ViewModelProvider(this).get(GetMsgDetailViewModel::class.java)
        detailViewModel.successLiveData.observe(viewLifecycleOwner) {
            // For a sent message the receivers are joined with 、, so ["A", "B"] shows "A、B", and a
            // null list leaves the name blank. For a received message the sender is shown.
            name.text = if (type == MsgType.Sent) it.to?.joinToString("、") else it.from
            // createTime is taken as ms and shown as year-month-day and a 24-hour time in the
            // device locale.
            time.text = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it.createTime))
            content.text = it.content
        }
        detailViewModel.failureLiveData.observe(viewLifecycleOwner) { YXTLog.e(TAG, "message detail failed: $it") }
        detailViewModel.getMessageInfo(message.id, type)

        val deleteViewModel = ViewModelProvider(this).get(DeleteMsgDetailViewModel::class.java)
        // Only a true result leaves the page. A false one keeps the message on screen.
        deleteViewModel.successLiveData.observe(viewLifecycleOwner) { deleted -> if (deleted) back() }
        view.findViewById<View>(R.id.iv_more).setOnClickListener { deleteViewModel.delete(message.id) }
    }

    /**
     * On pads the host's listener shows the list of the same type. On phones this pops the
     * transaction that MsgListFragment.open added, which brings back the list beneath.
     */
    private fun back() {
        val listener = onJumpListener
        if (listener != null) {
            listener.toMsgListFragment(type)
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    companion object {
        private const val TAG = "MsgDetailFragment"
        private const val ARG_TYPE = "msg_type"
        private const val ARG_MESSAGE = "msg_entity"

        @JvmStatic
        fun create(type: MsgType, msgEntity: MsgEntity, listener: OnJumpListener?): MsgDetailFragment {
            val fragment = MsgDetailFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(ARG_TYPE, type)
                putSerializable(ARG_MESSAGE, msgEntity)
            }
            fragment.onJumpListener = listener
            return fragment
        }
    }
}
