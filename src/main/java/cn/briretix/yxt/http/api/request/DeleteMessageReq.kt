/*
 * Removes one message from the user's lists.
 */
package cn.briretix.yxt.http.api.request

class DeleteMessageReq(val messageId: Long) : BasicReq()
