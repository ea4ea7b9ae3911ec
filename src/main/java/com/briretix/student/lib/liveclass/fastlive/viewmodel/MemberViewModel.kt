package com.briretix.student.lib.liveclass.fastlive.viewmodel

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.fastlive.websocket.WebSocketManager
import cn.briretix.yxt.fastlive.websocket.cmd.CCmdHandler
import cn.briretix.yxt.http.bean.fastlive.GetLiveClassUserResp
import cn.briretix.yxt.http.model.fastlive.MemberBean

/**
 * The members of a live room for its teachers and assistants: the class's members (initData),
 * marked online, with their role and live-connect state, each time the room reports its viewers
 * (c3004). The room's commands go out through the shared handler.
 */
class MemberViewModel : ViewModel() {

    val cCmdHandler: CCmdHandler? = WebSocketManager.getInstance().getHandler(CCmdHandler::class.java) as? CCmdHandler

    private val members = mutableListOf<MemberBean>()

    /** The members, again after each change of who is in the room or connected. */
    val statusChangeMembersLiveData = MediatorLiveData<List<MemberBean>>()

    fun initData(resp: GetLiveClassUserResp) {
        members.clear()
        resp.forEach { members.add(MemberBean(it.userId, it.loginname, it.name, it.avatarUrl)) }
        statusChangeMembersLiveData.value = members.toList()
        cCmdHandler?.let { handler ->
            statusChangeMembersLiveData.removeSource(handler.c3004CmdLiveData)
            statusChangeMembersLiveData.addSource(handler.c3004CmdLiveData) { room ->
                members.forEach { it.isOnline = false }
                room.liveUsers.forEach { user ->
                    members.firstOrNull { it.userLoginName == user.userId }?.apply {
                        isOnline = true
                        role = Role.getRole(user.role)
                        liveConnectStatus = user.liveConnectStatus
                    }
                }
                statusChangeMembersLiveData.value = members.toList()
            }
        }
    }
}
