package cn.briretix.yxt.http.bean.fastlive

/** One recording of a fast live (the replay of the class). */
data class GetLiveHistoryResp(
    val fileId: String
)
