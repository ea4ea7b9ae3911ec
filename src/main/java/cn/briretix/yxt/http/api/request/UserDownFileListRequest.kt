/*
 * Request of the user's offline cache records by their ids.
 */
package cn.briretix.yxt.http.api.request

class UserDownFileListRequest(val ids: Array<String>) : BasicReq()
