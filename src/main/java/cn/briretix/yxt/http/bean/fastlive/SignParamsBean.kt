package cn.briretix.yxt.http.bean.fastlive

import java.net.URLEncoder

/**
 * The parameters the fast-live WebSocket is signed over; toString gives them as the query string
 * of the WebSocket address (before "&signature=").
 */
data class SignParamsBean(
    val appId: String,
    val subId: String,
    val meetingId: String,
    val videoStream: Int,
    val classOption: Int,
    val d_switch: Int,
    val sepLiveMsg: Int,
    val showHisChatMsg: Int,
    val loginName: String,
    val userType: String,
    val validTime: Int,
    val validBegin: Long,
    val uniqueId: String,
    val endTime: Long?
) {
    override fun toString(): String = listOf(
        "appId" to appId, "subId" to subId, "meetingId" to meetingId, "videoStream" to videoStream,
        "classOption" to classOption, "d_switch" to d_switch, "sepLiveMsg" to sepLiveMsg,
        "showHisChatMsg" to showHisChatMsg, "loginName" to loginName, "userType" to userType,
        "validTime" to validTime, "validBegin" to validBegin, "uniqueId" to uniqueId, "endTime" to (endTime ?: "")
    ).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
}
