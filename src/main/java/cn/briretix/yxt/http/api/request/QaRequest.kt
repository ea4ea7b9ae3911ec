/*
 * Paged question-and-answer request with optional follow-up, group and status filters.
 */
package cn.briretix.yxt.http.api.request

/**
 * 问答基础请求
 */
open class QaRequest(
    var start: Int,
    var len: Int
) : BasicReq() {
    var onlyFollowUp: Boolean? = null
    var groupId: Int? = null
    var status: Int? = null
}
