package cn.briretix.yxt.http.bean.fastlive

/** The answer of getLiveUrl: the WebSocket host and port, the RTS stream and the stream's times. */
data class GetLiveUrlResp(
    val ahost: String?,
    val aport: String?,
    val rtsUrl: String?,
    val endTime: Long = 0,
    val firstStreamTime: Long = 0
)
