/*
 * Wraps a user class info response in a bean, filters it through the manager and delivers it. For
 * role type 1, the invite code is fetched before delivery.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.model.liveclass.UserClassInfoBean
import cn.briretix.yxt.util.logger.YXTLog
import retrofit2.Response

internal fun queryClassInfoResult(
    manager: EnterClassManager,
    response: Response<UserClassInfoResponse>,
    classId: Int,
    callback: (UserClassInfoBean) -> Any
) {
    YXTLog.i(manager.TAG, "Query class info success.")
    // A null body, or a null result from isolateTeachingAssistant, drops the callback silently.
    manager.isolateTeachingAssistant(response.body()?.let { UserClassInfoBean(it) })?.let { result ->
        // 角色类型为 1 时先拉取邀请码再回调
        if (result.me?.roleType == 1) {
            manager.queryClassInviteCode(classId, result) { callback(it) }
        } else {
            callback(result)
        }
    }
}
