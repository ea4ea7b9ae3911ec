/*
 * Binds HomeModule rows of view type 0 to the item_ai_module_list layout inside ModuleListAdapter.
 * onCreateViewHolder wraps each inflated view in a ViewHolder that holds its view binding. convert
 * then casts back to that class to set the name, an optional text colour and the background.
 * Clicks on the root are forwarded to the adapter's onItemClick.
 */
package com.briretix.student.lib.app.ai.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import cn.briretix.yxt.util.logger.YXTLog
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.app.ai.model.HomeModule
import com.briretix.student.lib.databinding.ItemAiModuleListBinding

class AiItemProvider : BaseItemProvider<HomeModule>() {
    private val TAG = "AiItemProvider"

    /**
     * 关联Item布局
     */
    override val layoutId: Int = R.layout.item_ai_module_list

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ViewHolder(parent.getItemView(layoutId))
    }

    /**
     * 数据绑定
     */
    override fun convert(helper: BaseViewHolder, item: HomeModule) {
        // The cast holds only because onCreateViewHolder above always builds this ViewHolder
        // class.
        val holder = helper as ViewHolder
        holder.binding.tvName.text = item.moduleName
        YXTLog.i(TAG, "Module item.textColor.length:${item.textColor.length}")
        // An empty textColor keeps the layout's own colour. A non-empty one must be a string
        // Color.parseColor accepts, such as "#001D66", or parseColor throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(item.textColor)) {
            holder.binding.tvName.setTextColor(Color.parseColor(item.textColor))
        }
        holder.binding.ivBackground.setImageResource(item.background)
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows. It does nothing if the host adapter is not a ModuleListAdapter or onItemClick is
        // null.
        holder.binding.rlRoot.setOnClickListener {
            (getAdapter() as? ModuleListAdapter)?.onItemClick?.invoke(item)
        }
    }

    /**
     * Item 类型
     */
    override val itemViewType: Int = 0

    class ViewHolder(rawView: View) : BaseViewHolder(rawView) {
        val binding: ItemAiModuleListBinding = ItemAiModuleListBinding.bind(rawView)
    }
}
