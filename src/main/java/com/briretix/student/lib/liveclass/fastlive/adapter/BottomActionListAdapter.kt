/*
 * Binds each bottom-action bean to an item_bottom_action row, showing its icon and description and
 * disabling the row when the bean is disabled, and forwards taps on a row to the optional
 * onItemClick callback.
 */
package com.briretix.student.lib.liveclass.fastlive.adapter

import android.view.View
import androidx.core.content.ContextCompat
import cn.briretix.yxt.http.model.fastlive.BottomActionViewBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ItemBottomActionBinding

/**
 * 底部功能区适配器
 *
 * */
class BottomActionListAdapter(data: MutableList<BottomActionViewBean>)
    : BaseQuickAdapter<BottomActionViewBean, BottomActionListAdapter.ViewHolder>(R.layout.item_bottom_action, data) {
    /**
     * Assigned by the owner; while null, taps on rows do nothing.
     */
    var onItemClick: ((item: BottomActionViewBean) -> Unit)? = null

    override fun convert(holder: BottomActionListAdapter.ViewHolder, item: BottomActionViewBean) {
        holder.binding.apply {
            ivIcon.setImageDrawable(ContextCompat.getDrawable(context, item.resId))
            ivIcon.isEnabled = item.isEnabled
            tvDescripion.text = item.descripion
            tvDescripion.isEnabled = item.isEnabled
            // The root is enabled to match the bean, and a disabled Android view does not deliver
            // clicks, so disabled rows never reach the callback.
            root.setOnClickListener { onItemClick?.invoke(item) }
            root.isEnabled = item.isEnabled
        }
    }

    /**
     * Binds the row view once per holder for convert to reuse.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val binding = ItemBottomActionBinding.bind(view)
    }
}
