package cn.briretix.yxt.http.api.response

/**
 * 请假项
 *
 */
data class ExcusedAbsenceItem(
    val uniqueId: String? = null,
    val createTime: Long? = null,
)
