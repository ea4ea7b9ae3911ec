/*
 * The members of a live class as the enter-class code works on them: the server's answer, with
 * the assistant list and the invitation address that the code replaces.
 */
package cn.briretix.yxt.http.model.liveclass

import cn.briretix.yxt.http.api.response.UserClassInfoResponse

class UserClassInfoBean(response: UserClassInfoResponse) {
    val speaker = response.speaker
    var assistants: MutableList<UserClassInfoResponse.UserInfoBean>? = response.assistants
    val listeners: List<UserClassInfoResponse.UserInfoBean>? = response.listeners
    val me = response.me
    val groupIds = response.groupIds
    val myGroupIds = response.myGroupIds
    val myGroupIdNames = response.myGroupIdNames
    val classUserCount = response.classUserCount
    val groupUserCount = response.groupUserCount
    var inviteUrl: String? = response.inviteUrl
}
