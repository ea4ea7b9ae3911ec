package cn.briretix.yxt.http.bean.fastlive

import cn.briretix.yxt.http.api.request.BasicReq

/** A watch-time report: the span from deltaTime to endTime of a viewing that began at beginTime. */
data class WatchTJReq(
    val appId: String,
    val meetingId: String,
    val subId: String,
    val uniqueloginname: String
) : BasicReq() {
    var beginTime: Long = 0
    var endTime: Long = 0
    var deltaTime: Long = 0
}
