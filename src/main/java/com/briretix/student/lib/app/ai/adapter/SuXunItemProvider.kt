/*
 * Binds HomeModule rows of view type 1 to the item_suxun_module_list layout inside
 * ModuleListAdapter. onCreateViewHolder wraps each inflated view in a ViewHolder that holds its
 * binding. convert casts back to that class to set the name, an optional text colour and the
 * background. Clicks on llRoot are forwarded to the adapter's onItemClick.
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
import com.briretix.student.lib.databinding.ItemSuxunModuleListBinding

class SuXunItemProvider : BaseItemProvider<HomeModule>() {
    private val TAG = "SuXunItemProvider"

    /**
     * 关联Item布局
     */
    override val layoutId: Int = R.layout.item_suxun_module_list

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
        // An empty textColor keeps the layout's colour. Otherwise the string must be a format
        // Color.parseColor accepts, such as "#001D66", or it throws IllegalArgumentException.
        if (!TextUtils.isEmpty(item.textColor)) {
            holder.binding.tvName.setTextColor(Color.parseColor(item.textColor))
        }
        holder.binding.ivBackground.setImageResource(item.background)
        // The listener is reset on each bind, so a recycled row reports its current item. It does
        // nothing if the host adapter is not a ModuleListAdapter or onItemClick is null.
        holder.binding.llRoot.setOnClickListener {
            (getAdapter() as? ModuleListAdapter)?.onItemClick?.invoke(item)
        }
    }

    /**
     * Item 类型
     */
    override val itemViewType: Int = 1

    class ViewHolder(rawView: View) : BaseViewHolder(rawView) {
        val binding: ItemSuxunModuleListBinding = ItemSuxunModuleListBinding.bind(rawView)
    }
}
