/*
 * Request of groupInfo: the classes with the given ids.
 */
package cn.briretix.yxt.http.api.request

class GroupInfoReq(var ids: List<Int>) : BasicReq()
