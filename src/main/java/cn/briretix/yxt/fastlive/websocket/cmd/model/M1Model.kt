package cn.briretix.yxt.fastlive.websocket.cmd.model

/**
 * m[1,{...}]: a chat line of the room: text (messageType 0), image (1, with its size), recall
 * notice (2) or a time mark (3); the room gives its id, sender and time.
 */
data class M1Model(
    val type: Int? = null,
    val messageId: Int? = null,
    val userId: String? = null,
    val userName: String? = null,
    val messageType: Int = 0,
    val messageContent: String = "",
    val realTime: Long = 0,
    val imageWidth: Int? = null,
    val imageHeight: Int? = null
)
