/*
 * The logged-in user as the board knows its members: login name, name, avatar, token, and the
 * board role (teachers are speakers, assistants assistants, everyone else listeners).
 */
package cn.briretix.yxt.base.liveclass.util

import cn.briretix.data.User
import cn.briretix.yxt.http.api.response.LoginResp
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
}
