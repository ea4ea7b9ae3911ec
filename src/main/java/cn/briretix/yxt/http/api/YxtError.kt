package cn.briretix.yxt.http.api

/** A request that failed, as the live lists report it. */
class YxtError(val code: Int = -1, val msg: String? = null)
