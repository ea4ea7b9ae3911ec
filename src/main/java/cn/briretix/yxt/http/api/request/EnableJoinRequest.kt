/*
 * Request of setEnableJoin: whether students may join the class by its code (1 yes, 0 no).
 */
package cn.briretix.yxt.http.api.request

class EnableJoinRequest(var groupId: Int, var enableJoin: Int) : BasicReq()
