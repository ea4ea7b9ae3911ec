/*
 * The members of a live class as the user sees them (/liveclassgo/api/v1/livingUserGroup/list):
 * speaker, assistants, listeners and the user, the class's groups and the user's own, the member
 * counts and the invitation address.
 */
package cn.briretix.yxt.http.api.response

import cn.briretix.data.User

open class UserClassInfoResponse {
    var speaker: UserInfoBean? = null
    var assistants: MutableList<UserInfoBean>? = null
    var listeners: MutableList<UserInfoBean>? = null
    var me: UserInfoBean? = null
    var groupIds: List<Int>? = null
    var myGroupIds: List<Int>? = null
    var myGroupIdNames: List<GroupIdName>? = null
    var classUserCount: Int = 0
    var groupUserCount: Int = 0
    var inviteUrl: String? = null

    /** A member: userType 1 teacher, 2 student, 3 assistant; roleType 1 may invite. */
    class UserInfoBean {
        var userId: Int = 0
        var userType: Int = 0
        var roleType: Int = 0
        var loginName: String? = null
        var name: String? = null
        var avatar: String? = null
        var groupIds: List<Int>? = null
        var classNo: List<String>? = null
        var hidden: Boolean = false
        var permanentlyMuted: Boolean = false

        /** The member as the board knows it (userType 1 speaker, 3 assistant, else listener). */
        fun toUser(): User {
            val user = User()
            user.loginName = loginName
            user.name = name
            user.avatar = avatar
            user.hidden = hidden
            user.permanentlyMuted = permanentlyMuted
            classNo?.let { user.isolatedClass.addAll(it) }
            user.role = when (userType) {
                1 -> "speaker"
                3 -> "assistant"
                else -> "listener"
            }
            return user
        }
    }

    class GroupIdName {
        var groupId: Int = 0
        var groupIdName: String? = null
    }
}
