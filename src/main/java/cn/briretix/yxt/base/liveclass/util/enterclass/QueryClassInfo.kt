/*
 * Requests user class info while the excused-absence ids load in parallel. It stores those ids on
 * the manager, then hands the response to queryClassInfoResult on the main thread.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UserClassInfoRequest
import cn.briretix.yxt.http.model.liveclass.UserClassInfoBean
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * 查询用户课堂信息，同时拉取请假学员 id，必要时拉取邀请码。
 */
internal suspend fun queryClassInfoSuspend(
    classId: Int,
    manager: EnterClassManager,
    callback: (UserClassInfoBean) -> Any
) {
    try {
        coroutineScope {
            // Started before the HTTP request so both run concurrently. If the request throws,
            // coroutineScope cancels this child.
            val excusedDeferred = async { excusedAbsenceDeferred(classId) }
            val req = UserClassInfoRequest(classId)
            val resp = RetrofitHelper.getHttpService().queryUserClassInfo(req)
            // Stored before queryClassInfoResult runs, so the manager already holds the ids when
            // the callback fires.
            manager.pendingExcusedAbsenceUniqueIds = excusedDeferred.await()
            withContext(Dispatchers.Main) {
                queryClassInfoResult(manager, resp, classId, callback)
            }
        }
    } catch (e: Exception) {
        // Any failure resets the ids to empty, so ids from an earlier call do not linger.
        manager.pendingExcusedAbsenceUniqueIds = emptySet()
        YXTLog.e(manager.TAG, "Query user class info failed. $e")
    }
}
