package cn.briretix.yxt.fastlive.websocket.cmd.model

/** c[3003,{...}]: the room's settings (connect type 0 none, 1 audio, 2 video). */
data class C3003Model(
    val liveConnectType: Int = 0,
    val isAllowLiveConnect: Boolean = false,
    val chatMsgMaxLen: Int = 0
)
