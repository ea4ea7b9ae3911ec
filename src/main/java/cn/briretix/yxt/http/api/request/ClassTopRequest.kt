/*
 * Request of doTop: pins (type 1) or unpins (type -1) a class for the user.
 */
package cn.briretix.yxt.http.api.request

class ClassTopRequest : BasicReq() {
    var groupId: Int = 0
    var type: Int = 0
}
