package cn.briretix.yxt.fastlive.websocket.cmd.model

import com.google.gson.Gson

/**
 * c[60,{...}]: a live-connect event: 1 invitation, 2 application, 3 start, 4/14 end, 5 refused;
 * the room adds when it was sent and how long it may be answered.
 */
data class C60Model(
    val connectType: Int,
    val from: String? = null,
    val to: String? = null,
    val startTime: Long? = null,
    val leftTime: Int? = null
) {
    companion object {
        fun modelToCmd(model: C60Model): String = "c[60,${Gson().toJson(model)}]"
    }
}
