/*
 * For members who may invite, the class's invitation code replaces the invitation address of the
 * class info before it is handed on; without a code the class info goes on as it is.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.IdReq
import cn.briretix.yxt.http.model.liveclass.UserClassInfoBean
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queryClassInviteCodeSuspend(
    classId: Int,
    manager: EnterClassManager,
    userClassInfoBean: UserClassInfoBean,
    callback: (UserClassInfoBean) -> Any
) {
    try {
        val invite = RetrofitHelper.getHttpService().getClassInviteCode(IdReq(classId)).body()
        (invite?.inviteCode ?: invite?.code)?.takeIf { it.isNotEmpty() }?.let { userClassInfoBean.inviteUrl = it }
    } catch (e: Exception) {
        YXTLog.e(manager.TAG, "Query class invite code failed. $e")
    }
    withContext(Dispatchers.Main) { callback(userClassInfoBean) }
}
