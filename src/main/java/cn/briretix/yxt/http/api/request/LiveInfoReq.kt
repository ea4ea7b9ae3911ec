/*
 * Names live classes by id; as a data class, requests with equal id lists are equal.
 */
package cn.briretix.yxt.http.api.request

data class LiveInfoReq(val ids: List<Int>) : BasicReq()
