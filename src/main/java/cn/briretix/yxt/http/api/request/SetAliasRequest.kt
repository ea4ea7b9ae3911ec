/*
 * Request of setAlias: the user's own name for a class.
 */
package cn.briretix.yxt.http.api.request

class SetAliasRequest(var id: Int, var alias: String?) : BasicReq()
