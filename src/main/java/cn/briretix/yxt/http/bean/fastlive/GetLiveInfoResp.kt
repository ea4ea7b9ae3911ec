package cn.briretix.yxt.http.bean.fastlive

/** The answer of getLiveInfo: the live room's info. */
data class GetLiveInfoResp(
    val liveInfo: LiveInfo?
)
