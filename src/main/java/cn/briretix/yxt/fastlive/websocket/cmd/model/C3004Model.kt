package cn.briretix.yxt.fastlive.websocket.cmd.model

import cn.briretix.yxt.fastlive.bean.LiveConnectStatus

/** c[3004,[...]]: the viewers of the room with their roles and connect states. */
data class C3004Model(
    val liveUsers: List<LiveUser> = emptyList()
) {
    data class LiveUser(
        val userId: String,
        val role: String?,
        val liveConnectStatus: LiveConnectStatus = LiveConnectStatus.INIT,
        val connectStartTime: Long? = null
    )
}
