/*
 * Navigation inside the message screen: the inbox/outbox selector, the list and the detail ask
 * their host to show a list or one message.
 */
package com.briretix.student.lib.msg.main

import cn.briretix.yxt.http.bean.MsgEntity
import com.briretix.student.lib.msg.MsgType

interface OnJumpListener {
    fun toMsgListFragment(type: MsgType)

    fun toMsgDetailFragment(type: MsgType, msgEntity: MsgEntity)
}
