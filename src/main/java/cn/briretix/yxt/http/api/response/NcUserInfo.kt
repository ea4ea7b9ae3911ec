/*
 * Another user of the organisation, as far as the app shows them.
 */
package cn.briretix.yxt.http.api.response

class NcUserInfo {
    var id: Int = 0
    var name: String? = null
    var avatarUrl: String? = null
}
