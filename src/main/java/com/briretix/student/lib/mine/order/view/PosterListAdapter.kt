/*
 * Binds poster thumbnails into a quick-adapter list, showing a check mark on posters whose checked
 * flag is set and forwarding row taps to an optional lambda.
 */
package com.briretix.student.lib.mine.order.view

import android.view.View
import android.widget.ImageView
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.response.PosterBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R

class PosterListAdapter(data: MutableList<PosterBean>) :
    BaseQuickAdapter<PosterBean, PosterListAdapter.ViewHolder>(R.layout.item_poster, data) {

    var mOnItemClickListener: ((item: PosterBean) -> Unit)? = null

    override fun convert(holder: ViewHolder, item: PosterBean) {
        // Center-crops first so the 4dp rounded corners apply to the cropped frame.
        Glide.with(context).load(item.iconUrl).transform(CenterCrop(),
            RoundedCorners(ViewUtil.dp2px(context, 4f))
        ).into(holder.mIvCover)
        // Both branches set visibility because rows are recycled. GONE also frees the mark's
        // layout space.
        if (item.checked) {
            holder.mIvCheck.visibility = View.VISIBLE
        } else {
            holder.mIvCheck.visibility = View.GONE
        }
        // Rebinding the listener on each bind makes it capture this row's item; a null lambda
        // makes taps no-ops.
        holder.itemView.setOnClickListener {
            mOnItemClickListener?.invoke(item)
        }
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var mIvCover: ImageView = view.findViewById(R.id.iv_cover)
        var mIvCheck: ImageView = view.findViewById(R.id.iv_check)
    }
}
