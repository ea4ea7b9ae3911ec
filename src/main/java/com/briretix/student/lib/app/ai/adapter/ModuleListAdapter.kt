/*
 * Shows a mixed list of HomeModule entries, choosing AiItemProvider or SuXunItemProvider for each
 * one by its viewType. Both providers call the single onItemClick callback.
 */
package com.briretix.student.lib.app.ai.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.briretix.student.lib.app.ai.model.HomeModule

class ModuleListAdapter : BaseProviderMultiAdapter<HomeModule>() {
    var onItemClick: ((HomeModule) -> Unit)? = null

    init {
        addItemProvider(AiItemProvider())
        addItemProvider(SuXunItemProvider())
    }

    /**
     * viewType 0 selects AiItemProvider and 1 selects SuXunItemProvider, matching their
     * itemViewType values.
     */
    override fun getItemType(data: List<HomeModule>, position: Int): Int {
        return data[position].viewType
    }
}
