/*
 * Request body of HttpService.queryLiveShareInfo: the live class whose share is asked for.
 */
package cn.briretix.yxt.http.api.request

open class GetLiveShareInfoRequest(val liveClassId: String? = null) : BasicReq()
