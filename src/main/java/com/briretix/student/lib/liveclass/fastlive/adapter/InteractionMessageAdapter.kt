package com.briretix.student.lib.liveclass.fastlive.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean

/**
 * The chat's lines: text (0) and pictures (1) with their sender, and time marks and recall notices,
 * which show as a plain centred line. The actions chosen on a line go to the owner's callbacks.
 */
class InteractionMessageAdapter : BaseProviderMultiAdapter<InteractionMessageBean>() {

    var onProhibition: ((InteractionMessageBean) -> Unit)? = null
    var onCancelProhibition: ((InteractionMessageBean) -> Unit)? = null
    var onRecall: ((InteractionMessageBean) -> Unit)? = null
    var onResend: ((InteractionMessageBean) -> Unit)? = null

    /** The title of the picture preview. */
    var title: String? = null

    init {
        addItemProvider(TextMessageItemProvider())
        addItemProvider(ImageMessageItemProvider())
        addItemProvider(TimeMessageItemProvider())
    }

    override fun getItemType(data: List<InteractionMessageBean>, position: Int): Int =
        when (data[position].model.messageType) {
            0, 1 -> data[position].model.messageType
            else -> 3
        }
}
