/*
 * Binds class notices into list rows and turns row taps into read marks and callbacks. convert
 * fills each row from a Notice, hides the image, file, reply and more views, and shows the unread
 * dot only when status is 0. A tap on an unread row calls ReadNoticeViewModel.setRead, sets status
 * to 1 and rebinds that row. It then passes the notice to the listener registered through
 * setOnClickListener.
 */
package com.briretix.student.lib.clazz.notice.list

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.util.time.TimeFormatUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.notice.dialog.ReadNoticeViewModel

class NoticeListAdapter(data: MutableList<Notice>) : BaseQuickAdapter<Notice, NoticeListAdapter.ViewHolder>(
    R.layout.class_fragment_notice_list_item, data) {

    /**
     * Null until setOnClickListener runs, so taps before then still mark notices read but call no
     * listener.
     */
    private var mOnClickListener: NoticeListAdapter.OnClickListener? = null

    interface OnClickListener {
        fun onItemClick(item: Notice)
    }

    fun setOnClickListener(onClickListener: NoticeListAdapter.OnClickListener) {
        mOnClickListener = onClickListener
    }

    override fun convert(holder: ViewHolder, item: Notice) {
        // The handler captures this item and is replaced on every convert, so a recycled row
        // always reports the notice it currently shows.
        holder.mLlItem.setOnClickListener {
            // Status 0 means unread; read notices go straight to the callback.
            if (item.status == 0) {
                val viewModel = ReadNoticeViewModel()
                viewModel.setRead(item.id)
                // Changing the shared item first lets the rebind below hide the unread dot;
                // indexOf finds the row by equality in the adapter's data.
                item.status = 1
                notifyItemChanged(data.indexOf(item))
            }

            mOnClickListener?.onItemClick(item)
        }

        holder.mIvMessageType.setImageDrawable(
            AppCompatResources.getDrawable(
                context,
                R.drawable.message_receive
            )
        )

        holder.mTvTitle.setText(item.title)
        holder.mStatus.visibility = if (item.status == 0) View.VISIBLE else View.GONE
        holder.mTvName.setText(item.userName)
        holder.mIvReply.visibility = View.GONE
        holder.mIvMore.visibility = View.GONE
        holder.mRlImage.visibility = View.GONE
        holder.mTvImageNum.visibility = View.GONE
        holder.mLlFileNum.visibility = View.GONE

        // Null or empty content hides the text view rather than leaving a blank line in the row.
        if (TextUtils.isEmpty(item.content)) {
            holder.mTvContent.visibility = View.GONE
        } else {
            holder.mTvContent.visibility = View.VISIBLE
            holder.mTvContent.setText(item.content)
        }
        holder.mTvTime.setText(TimeFormatUtil.getYearFormatDate(item.createAt))

        // The count is shown as plain text, so three links display "3"; with no links the whole
        // count group is hidden.
        if (item.links.isEmpty()) {
            holder.mLlLinkNum.visibility = View.GONE
        } else {
            holder.mLlLinkNum.visibility = View.VISIBLE
            holder.mtVLinkNum.setText("${item.links.size}")
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var mLlItem: LinearLayout = view.findViewById(R.id.ll_item)
        var mIvMessageType: ImageView = view.findViewById(R.id.iv_message_type)
        var mTvName: TextView = view.findViewById(R.id.tv_name)
        var mIvReply: ImageView = view.findViewById(R.id.iv_reply)
        var mIvMore: ImageView = view.findViewById(R.id.iv_more)
        var mRlImage: RelativeLayout = view.findViewById(R.id.rl_image)
        var mTvImageNum: TextView = view.findViewById(R.id.tv_image_num)
        var mTvContent: TextView = view.findViewById(R.id.tv_content)
        var mLlFileNum: LinearLayout = view.findViewById(R.id.ll_file_num)
        var mTvTime: TextView = view.findViewById(R.id.tv_time)
        var mStatus: View = view.findViewById(R.id.class_notice_list_item_status)
        var mTvTitle: TextView = view.findViewById(R.id.tv_title)
        var mLlLinkNum: LinearLayout = view.findViewById(R.id.ll_link_num)
        var mtVLinkNum: TextView = view.findViewById(R.id.tv_link_num)
    }
}
