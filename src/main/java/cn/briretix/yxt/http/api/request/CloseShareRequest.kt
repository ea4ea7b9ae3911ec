/*
 * Request body of HttpService.closeShare: the share to end.
 */
package cn.briretix.yxt.http.api.request

open class CloseShareRequest(val sfId: String? = null) : BasicReq()
