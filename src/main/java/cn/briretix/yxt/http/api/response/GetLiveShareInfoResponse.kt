/*
 * Answer bean of HttpService.queryLiveShareInfo: the class's share, if it is shared (sfId).
 */
package cn.briretix.yxt.http.api.response

open class GetLiveShareInfoResponse {
    var sfId: String? = null
    var url: String? = null
}
