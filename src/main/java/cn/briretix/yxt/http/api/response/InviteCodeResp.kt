/*
 * The invitation of a class (/gt/servlet/liveclass/invite).
 */
package cn.briretix.yxt.http.api.response

open class InviteCodeResp {
    class InviteCode {
        var groupId: Int = 0
        var code: String? = null
        var inviteCode: String? = null
        var groupName: String? = null
    }
}
