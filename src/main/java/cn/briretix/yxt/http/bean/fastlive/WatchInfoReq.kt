package cn.briretix.yxt.http.bean.fastlive

import cn.briretix.yxt.http.api.request.BasicReq

/** Who watches a fast live (sent once when the stream plays). */
data class WatchInfoReq(
    val appId: String,
    val uniqueloginname: String,
    val userId: String,
    val meetingId: String,
    val name: String,
    val subId: String
) : BasicReq()
