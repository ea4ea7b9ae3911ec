package cn.briretix.yxt.http.api.request

/** A page (from 0) of the live classes ending after a time. */
data class LiveClassReq(val time: Long, val pageStart: Int) : BasicReq()
