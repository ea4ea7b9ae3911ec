/*
 * Provides helpers on mutable lists of live-class chat messages and members. Two helpers append
 * synthetic entries, a time stamp and a recall notice, built from incoming socket models. The rest
 * find an entry's index or test membership. Message lookups scan from the end so the newest match
 * wins, member lookups scan from the front, and index lookups return -1 when nothing matches.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.fastlive.websocket.cmd.model.C3004Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.M1Model
import cn.briretix.yxt.fastlive.websocket.cmd.model.M3Model
import cn.briretix.yxt.http.bean.fastlive.LiveClassUser
import cn.briretix.yxt.http.model.fastlive.MemberBean
import cn.briretix.yxt.util.time.TimeFormatUtil

import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean

/**
 * Appends an entry of message type 3 whose text is the hour and minute of the source message's
 * realTime.
 */
fun MutableList<InteractionMessageBean>.addTimeMessage(model: M1Model) {
    add(
        InteractionMessageBean(
            M1Model(
                messageType = 3,
                messageContent = TimeFormatUtil.getHourMinuteFormatDate(model.realTime),
                realTime = model.realTime
            )
        )
    )
}

/**
 * Keeps the recalled message's type, id and sender but replaces its content with a fixed notice of
 * message type 2.
 */
fun MutableList<InteractionMessageBean>.addRecallMessage(model: M3Model) {
    val recallModel = M1Model(
        type = model.type,
        messageId = model.messageId,
        userId = model.userId,
        messageType = 2,
        messageContent = "撤回了一条消息"
    )
    add(
        InteractionMessageBean(
            model = recallModel,
            role = Role.getRole(model.role)
        )
    )
}

fun MutableList<InteractionMessageBean>.getPosition(bean: InteractionMessageBean): Int {
    var position = -1
    for (i in this.size - 1 downTo 0) {
        if (this[i].model.messageId == bean.model.messageId) {
            position = i
            break
        }
    }
    return position
}

fun MutableList<InteractionMessageBean>.getPosition(messageId: Int): Int {
    var position = -1
    for (i in this.size - 1 downTo 0) {
        // Entries with a null messageId are skipped.
        if (this[i].model.messageId != null && this[i].model.messageId == messageId) {
            position = i
            break
        }
    }
    return position
}

fun MutableList<InteractionMessageBean>.getLocalMessagePosition(bean: InteractionMessageBean): Int {
    // A bean without a localMessageId yields -1 without scanning.
    return bean.localMessageId?.let { getLocalMessagePosition(it) } ?: -1
}

fun MutableList<InteractionMessageBean>.getLocalMessagePosition(localMessageId: Int?): Int {
    var position = -1
    if (localMessageId != null) {
        for (i in this.size - 1 downTo 0) {
            if (this[i].localMessageId != null && this[i].localMessageId == localMessageId) {
                position = i
                break
            }
        }
    }
    return position
}

fun MutableList<LiveClassUser>.containsUser(userId: String?): Boolean {
    userId?.let {
        forEach { user ->
            if (it == user.userId.toString()) {
                return true
            }
        }
    }
    return false
}

fun MutableList<C3004Model.LiveUser>.containsUser(user: C3004Model.LiveUser): Boolean {
    forEach {
        if (it.userId == user.userId) {
            return true
        }
    }
    return false
}

fun MutableList<MemberBean>.getPosition(userId: String): Int {
    var position = -1
    for (i in 0 until this.size) {
        // An entry matches on an exact login name, or when userId contains the member's userId as
        // a substring. The first such entry is returned.
        if (this[i].userLoginName == userId ||
            userId.contains(this[i].userId.toString())
        ) {
            position = i
            break
        }
    }
    return position
}
