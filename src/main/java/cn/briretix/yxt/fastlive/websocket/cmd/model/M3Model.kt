package cn.briretix.yxt.fastlive.websocket.cmd.model

/** m[3,{...}]: a chat line taken back by its sender (or a teacher). */
data class M3Model(
    val type: Int? = null,
    val messageId: Int? = null,
    val userId: String? = null,
    val role: String? = null
)
