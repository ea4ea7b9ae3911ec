/*
 * Whether a folder already holds a file of that name, and that file's id.
 */
package cn.briretix.yxt.http.api.response

open class CheckDuplicateFileResponse {
    var isDuplicate: Boolean? = null
    var fileId: String? = null
}
