/* Asks the members of a live class. */
package cn.briretix.yxt.http.api.request

open class UserClassInfoRequest(val liveclassId: Int) : BasicReq()
