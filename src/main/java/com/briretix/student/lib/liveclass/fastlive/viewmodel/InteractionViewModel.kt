package com.briretix.student.lib.liveclass.fastlive.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import cn.briretix.yxt.fastlive.websocket.cmd.MCmdHandler
import cn.briretix.yxt.fastlive.websocket.cmd.model.M1Model
import com.briretix.student.lib.liveclass.fastlive.addRecallMessage
import com.briretix.student.lib.liveclass.fastlive.addTimeMessage
import com.briretix.student.lib.liveclass.fastlive.getLocalMessagePosition
import com.briretix.student.lib.liveclass.fastlive.getPosition
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.liveclass.fastlive.util.SendStatus
import com.google.gson.Gson

/**
 * The chat of a fast-live room, shared by the screen's chat panels: the lines the room sends (m1),
 * with a time mark before a line that comes more than five minutes after the one before it, and
 * recall notices in place of lines taken back (m3). The senders' roles come from the room's
 * viewers (c3004). Lines are said through the WebSocket and show when the room sends them back.
 */
class InteractionViewModel : ViewModel() {

    private val manager = WebSocketManager.getInstance()
    private val mCmdHandler = manager.getHandler(MCmdHandler::class.java) as MCmdHandler
    private val cCmdHandler = manager.getHandler(CCmdHandler::class.java) as CCmdHandler
    private val messages = mutableListOf<InteractionMessageBean>()
    private val roles = mutableMapOf<String, Role>()
    private var localMessageId = 0

    val messagesLiveData = MediatorLiveData<List<InteractionMessageBean>>()

    /** Seconds the user still has to wait before speaking again. */
    val intervalTimeLiveData = MutableLiveData<Int>()

    /** A teacher asked, from the chat's actions, to start a sign-in. */
    val launchSignInLiveData = MutableLiveData<Boolean>()

    init {
        messagesLiveData.addSource(cCmdHandler.c3004CmdLiveData) { room ->
            room.liveUsers.forEach { roles[it.userId] = Role.getRole(it.role) }
        }
        messagesLiveData.addSource(mCmdHandler.m1CmdLiveData) { model ->
            // The room sends its chat so far again after each connect: a line already shown stays once.
            if (model.messageId != null && messages.getPosition(model.messageId) >= 0) {
                return@addSource
            }
            val last = messages.lastOrNull { it.model.messageType != 3 }
            if (last == null || model.realTime - last.model.realTime > TIME_MARK_GAP) {
                messages.addTimeMessage(model)
            }
            val local = messages.indexOfFirst {
                it.sendStatus != SendStatus.Success && FastLiveUtil.isMe(model.userId) && it.model.messageContent == model.messageContent
            }
            if (local >= 0) {
                messages.removeAt(local)
            }
            messages.add(InteractionMessageBean(model, roles[model.userId] ?: Role.Listener))
            messagesLiveData.value = messages.toList()
        }
        messagesLiveData.addSource(mCmdHandler.m3CmdLiveData) { model ->
            val position = model.messageId?.let { messages.getPosition(it) } ?: -1
            if (position >= 0) {
                messages.removeAt(position)
                messages.addRecallMessage(model)
                messagesLiveData.value = messages.toList()
            }
        }
    }

    /** Says a line of the given type (0 text, 1 picture); content is the line as JSON. */
    fun sendBothMessage(messageType: Int, content: String, imageWidth: Int? = null, imageHeight: Int? = null): Boolean =
        mCmdHandler.sendM1(
            M1Model(
                messageType = messageType,
                messageContent = Gson().fromJson(content, String::class.java),
                imageWidth = imageWidth,
                imageHeight = imageHeight
            )
        )

    /** Shows a picture of the user's own while it is sent; its number finds it again. */
    fun addLocalMessage(model: M1Model): InteractionMessageBean {
        val bean = InteractionMessageBean(model, sendStatus = SendStatus.Sending, localMessageId = ++localMessageId)
        messages.add(bean)
        messagesLiveData.value = messages.toList()
        return bean
    }

    fun updateLocalMessage(bean: InteractionMessageBean, status: SendStatus) {
        val position = messages.getLocalMessagePosition(bean)
        if (position >= 0) {
            messages[position] = messages[position].copy(sendStatus = status)
            messagesLiveData.value = messages.toList()
        }
    }

    /** Takes back a line of the room (one's own, or any for a teacher). */
    fun recall(bean: InteractionMessageBean) {
        bean.model.messageId?.let { mCmdHandler.sendM3(it) }
    }

    companion object {
        private const val TIME_MARK_GAP = 5 * 60 * 1000L
    }
}
