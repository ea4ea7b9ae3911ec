/* Asks a folder of the user's files. */
package cn.briretix.yxt.http.api.request

open class QueryFileInfoRequest(val dirId: String?) : BasicReq()
