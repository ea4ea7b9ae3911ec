/*
 * Request of getGroupUsers: the members of the classes with these ids (null: none).
 */
package cn.briretix.yxt.http.api.request

class GroupUsersRequest(var ids: LongArray?) : BasicReq()
