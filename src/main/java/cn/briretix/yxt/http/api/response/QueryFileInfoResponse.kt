/*
 * A folder of the user's files: its name (status 0 when it exists).
 */
package cn.briretix.yxt.http.api.response

open class QueryFileInfoResponse {
    var status: Int = 0
    var fileId: String? = null
    var fileName: String? = null
}
