package cn.briretix.yxt.http.model.fastlive

import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.fastlive.bean.LiveConnectStatus

/** A member of a live room as the teacher's member list shows it: who, role, and live-connect state. */
data class MemberBean(
    val userId: Int,
    val userLoginName: String?,
    val name: String?,
    val avatarUrl: String?,
    var role: Role = Role.Listener,
    var isOnline: Boolean = false,
    var liveConnectStatus: LiveConnectStatus = LiveConnectStatus.INIT
)
