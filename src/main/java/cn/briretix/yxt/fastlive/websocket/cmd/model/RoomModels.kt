package cn.briretix.yxt.fastlive.websocket.cmd.model

/** c[3006,num]: how many are in the room. */
data class C3006Model(val num: Int)

/** c[199,streaming]: whether the teacher streams from an iPad (no live connect then). */
data class C199Model(val isIPadStreaming: Boolean)

/** c[13,minutes]: the class goes on that much longer. */
data class C13Model(val minutes: Long)
