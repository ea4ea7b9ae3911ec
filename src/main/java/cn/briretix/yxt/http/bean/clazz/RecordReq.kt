package cn.briretix.yxt.http.bean.clazz

import cn.briretix.yxt.http.api.request.BasicReq

/** One page of the recorded (history) classes between two times, of a class or all, with a keyword. */
data class RecordReq(
    var pageNum: Int,
    val dateFrom: Long,
    val dateTo: Long,
    val id: Int,
    val tag: Int,
    val pageSize: Int = 50
) : BasicReq() {
    var groupId: Int = 0
    var xx: String? = null
}
