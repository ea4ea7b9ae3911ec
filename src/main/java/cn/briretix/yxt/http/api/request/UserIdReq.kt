/*
 * Names several users by id.
 */
package cn.briretix.yxt.http.api.request

class UserIdReq : BasicReq() {
    var userId: List<Int> = ArrayList()
}
