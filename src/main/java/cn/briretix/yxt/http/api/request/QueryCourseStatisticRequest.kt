/*
 * Request body of an HttpService call; its fields come with the part that sends it.
 */
package cn.briretix.yxt.http.api.request

open class QueryCourseStatisticRequest(
    val groupId: Int, val packageId: Int, val taskId: Int, val recordFileId: String, val pageNum: Int, val pageSize: Int
) : BasicReq()
