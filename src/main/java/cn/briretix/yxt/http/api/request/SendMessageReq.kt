/*
 * A teacher's message to the chosen students (toIds) or to all students of a class (groupId).
 */
package cn.briretix.yxt.http.api.request

class SendMessageReq(
    val toIds: List<Int>,
    val groupId: Int?,
    val title: String,
    val content: String,
    val images: List<String>,
    val files: List<String>
) : BasicReq()
