/* Asks whether a folder already holds a file of that name. */
package cn.briretix.yxt.http.api.request

open class CheckDuplicateFileRequest(val dirId: String?, val name: String?) : BasicReq()
