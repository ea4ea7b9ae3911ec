/*
 * Users as the board knows its members (login name, name, avatar, board role): the logged-in user
 * (teachers are speakers, assistants assistants, everyone else listeners) and class members.
 */
package cn.briretix.yxt.base.liveclass.util

import cn.briretix.data.User
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.util.login.LoginRespUtil

object UserUtil {
    fun toUser(loginResp: LoginResp?): User {
        val user = User()
        if (loginResp == null) return user
        user.loginName = loginResp.loginName
        user.name = loginResp.name
        user.avatar = loginResp.avatarUrl
        user.access_token = LoginRespUtil.getToken()
        user.online = 1
        user.role = when {
            LoginRespUtil.isAssistant() -> "assistant"
            LoginRespUtil.isTeacher() -> "speaker"
            else -> "listener"
        }
        return user
    }

    /** A class member from the class's member list. */
    fun toUser(member: UserClassInfoResponse.UserInfoBean): User = member.toUser()
}
