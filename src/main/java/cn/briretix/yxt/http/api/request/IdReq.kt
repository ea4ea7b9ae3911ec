/* A request naming one item by id. */
package cn.briretix.yxt.http.api.request

open class IdReq(val id: Int) : BasicReq()
