/*
 * A page of the user's messages: those with an id below maxId (any when maxId <= 0), at most
 * |minReturn| of them, newest first.
 */
package cn.briretix.yxt.http.api.request

class MessageReq(val maxId: Int, val minReturn: Int) : BasicReq()
