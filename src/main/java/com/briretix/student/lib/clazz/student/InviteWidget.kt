/*
 * Custom LinearLayout that inflates the pad or phone invite layout into itself and binds its label
 * and icon during construction, so changeInviteStatus can be called at any time afterwards.
 */
package com.briretix.student.lib.clazz.student

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briretix.yxt.util.system.DeviceUtil

import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class InviteWidget(context: Context?, attributes: AttributeSet?) : LinearLayout(context, attributes) {

    private lateinit var tvInvite: TextView
    private lateinit var image: ImageView

    init {
        LayoutInflater.from(context)
            .inflate(if (DeviceUtil.isPad()) R.layout.widget_invite_pad else R.layout.widget_invite, this)
        tvInvite = findViewById(ViewId.tv_invite)
        image = findViewById(ViewId.image)

    }

    /**
     * true shows the inviting text with ic_inviting; false shows the group_invite text with
     * ic_add.
     */
    fun changeInviteStatus(can: Boolean) {
        tvInvite.text = if (can) context.getString(R.string.inviting) else context.getString(R.string.group_invite)
        image.setImageResource(if (can) R.drawable.ic_inviting else R.drawable.ic_add)
    }

}
