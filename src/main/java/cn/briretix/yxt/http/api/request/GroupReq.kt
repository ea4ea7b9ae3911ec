/*
 * The classes of one user.
 */
package cn.briretix.yxt.http.api.request

class GroupReq(val userId: Int) : BasicReq()
