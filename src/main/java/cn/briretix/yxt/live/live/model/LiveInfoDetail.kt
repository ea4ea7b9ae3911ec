package cn.briretix.yxt.live.live.model

/** What the live-class detail dialog shows of the selected class, with its invitation and share. */
data class LiveInfoDetail(
    val liveName: String?,
    val liveDsc: String?,
    val tearcherName: String?,
    val groupNameList: String?,
    var inviteLink: String? = null,
    var inviteCode: String? = null,
    var sfId: String? = null,
    var shareUrl: String? = null
)
