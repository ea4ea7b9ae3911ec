/*
 * One message; type 1 = a message the user sent, 2 = one the user received.
 */
package cn.briretix.yxt.http.api.request

class MessageInfoReq(val messageId: Long, val type: Int) : BasicReq()
