/*
 * Binds message entities to list rows and shows either received or sent messages, depending on the
 * type fixed when the adapter is constructed. For each row, convert reads one MsgEntity and fills
 * the views that the ViewHolder looked up when it was created. Clicks on the row, the more button
 * and the reply button all go to one optional listener. The click lambdas read that listener only
 * when a click happens, so setOnClickListener can be called before or after rows are bound.
 */
package com.briretix.student.lib.msg.list

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.msg.MsgType

class MsgListAdapter(data: MutableList<MsgEntity>, val type: MsgType) :
    BaseQuickAdapter<MsgEntity, MsgListAdapter.ViewHolder>(R.layout.msg_fragment_msg_list_item, data) {
    /**
     * Stays null until setOnClickListener is called; every click handler checks it, so clicks are
     * ignored while no listener is set.
     */
    private var mOnClickListener: OnClickListener? = null

    interface OnClickListener {
        fun onItemClick(item: MsgEntity?)

        fun onMore(moreView: View, item: MsgEntity?)

        fun onReply(item: MsgEntity?)
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        mOnClickListener = onClickListener
    }

    /**
     * Rows are recycled, so each section sets visibility in both its branches; otherwise a view
     * hidden for one item could stay hidden for the next.
     */
    override fun convert(holder: ViewHolder, item: MsgEntity) {
        holder.mLlItem.setOnClickListener { view: View? ->
            if (mOnClickListener != null) {
                mOnClickListener!!.onItemClick(item)
            }
        }
        if (MsgType.Received == type) {
            holder.mIvMessageType.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.message_receive
                )
            )
            // A received item must carry a sender; a null value throws here.
            var from = item.from!!
            // Cuts at the last "(", so "abc (x)" becomes "abc " with the trailing space kept, and
            // a name without "(" is shown whole.
            if (from.lastIndexOf("(") != -1) {
                from = from.substring(0, from.lastIndexOf("("))
            }
            holder.mTvName.text = from

            //学生端不允许回复，没有infoid就不显示回复按钮
            if (LoginRespUtil.isStudent()) {
                holder.mIvReply.visibility = View.GONE
            } else {
                if (item.infoId == null) {
                    holder.mIvReply.visibility = View.GONE
                } else {
                    holder.mIvReply.visibility = View.VISIBLE
                    // The handler is attached only in this branch, so only rows that show the
                    // reply button can trigger onReply.
                    holder.mIvReply.setOnClickListener { view: View ->
                        ViewUtil.disallowClick(view)
                        if (mOnClickListener != null) {
                            mOnClickListener!!.onReply(item)
                        }
                    }
                }
            }
        } else {
            holder.mIvMessageType.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.message_send
                )
            )
            // Sent rows show the recipient in the name field and never offer reply or more.
            holder.mTvName.text = item.to.toString()
            holder.mIvReply.visibility = View.GONE
            holder.mIvMore.visibility = View.GONE
        }
        // Attached for every row, but in sent rows the button is hidden, so only received rows can
        // reach onMore.
        holder.mIvMore.setOnClickListener { view: View ->
            if (mOnClickListener != null) {
                mOnClickListener!!.onMore(view, item)
            }
        }
        // Both a null and an empty cover hide the whole image area, including the count badge.
        if (item.cover != null && "" != item.cover) {
            holder.mRlImage.visibility = View.VISIBLE
            Glide.with(context).load(item.cover).transform(
                CenterCrop(), RoundedCorners(ViewUtil.dp2px(context, 4f))
            ).into(holder.mIvCover)
            // The badge counts all images, so 3 images show "+3" on top of the cover, while a
            // single image shows no badge.
            if (item.imageNum > 1) {
                holder.mTvImageNum.visibility = View.VISIBLE
                holder.mTvImageNum.text = "+" + item.imageNum
            } else {
                holder.mTvImageNum.visibility = View.GONE
            }
        } else {
            holder.mRlImage.visibility = View.GONE
        }
        if (item.fileNum > 0) {
            holder.mLlFileNum.visibility = View.VISIBLE
            // The attachments string is used as a format pattern and fileNum is its only argument.
            holder.mTvFileNum.text = java.lang.String.format(
                context.getString(R.string.attachments), item.fileNum
            )
        } else {
            holder.mLlFileNum.visibility = View.GONE
        }
        // TextUtils.isEmpty treats null and "" alike, so neither leaves a blank text line.
        if (TextUtils.isEmpty(item.content)) {
            holder.mTvContent.visibility = View.GONE
        } else {
            holder.mTvContent.visibility = View.VISIBLE
            holder.mTvContent.text = item.content
        }
        holder.mTvTime.text = TimeFormatUtil.getYearFormatDate(item.createTime)
    }

    /**
     * Looks up every child view once per holder, so convert does not repeat the findViewById calls
     * each time a row is bound.
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        var mLlItem: LinearLayout = view.findViewById(R.id.ll_item)
        var mIvMessageType: ImageView = view.findViewById(R.id.iv_message_type)
        var mTvName: TextView = view.findViewById(R.id.tv_name)
        var mIvReply: ImageView = view.findViewById(R.id.iv_reply)
        var mIvMore: ImageView = view.findViewById(R.id.iv_more)

        var mRlImage: RelativeLayout = view.findViewById(R.id.rl_image)
        var mIvCover: ImageView = view.findViewById(R.id.iv_cover)
        var mTvImageNum: TextView = view.findViewById(R.id.tv_image_num)

        var mTvContent: TextView = view.findViewById(R.id.tv_content)

        var mTvFileNum: TextView = view.findViewById(R.id.tv_file_num)
        var mLlFileNum: LinearLayout = view.findViewById(R.id.ll_file_num)
        var mTvTime: TextView = view.findViewById(R.id.tv_time)
    }
}
