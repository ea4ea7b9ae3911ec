package cn.briretix.yxt.http.bean.fastlive

/** A class group a fast live is open to (LiveInfo.groups). */
data class Group(
    val id: Long? = null,
    val groupName: String? = null
)
