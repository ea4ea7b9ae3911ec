/*
 * Renders a time separator row in the interaction list. The adapter routes items of view type 3
 * here, and convert writes the item's messageContent into the single time TextView.
 */
package com.briretix.student.lib.liveclass.fastlive.adapter

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ItemTimeMessageBinding
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean

class TimeMessageItemProvider : BaseItemProvider<InteractionMessageBean>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder = ViewHolder(parent.getItemView(layoutId))

    override fun convert(helper: BaseViewHolder, item: InteractionMessageBean) {
        helper as ViewHolder
        // Shows messageContent as it arrives, with no parsing or formatting.
        helper.binding.tvTime.text = item.model.messageContent
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * The binding is created once when the holder is built and reused on every rebind.
         */
        var binding = ItemTimeMessageBinding.bind(view)
    }

    override val itemViewType: Int
        get() = 3
    override val layoutId: Int
        get() = R.layout.item_time_message
}
