/*
 * Fetches the config for one class id, then on the main thread parses it and calls back. An
 * ErrorResp goes to the failure handler, also on the main thread.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GetMeetingQueryReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.MeetingQuery
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 查询上课配置，解析成功后回调。
 */
internal suspend fun queryClassConfigSuspend(
    classId: Int,
    manager: EnterClassManager,
    callback: (MeetingQuery) -> Any
) {
    try {
        val req = GetMeetingQueryReq(classId)
        val resp = RetrofitHelper.getHttpService().queryClassConfig(req)
        // The callback therefore always runs on Dispatchers.Main, whatever dispatcher called this
        // function.
        withContext(Dispatchers.Main) {
            parseQueryClassConfig(resp, manager, callback)
        }
        YXTLog.i(manager.TAG, "Query class config success.")
    } catch (errorResp: ErrorResp) {
        YXTLog.e(manager.TAG, "Query class config failed. $errorResp")
        withContext(Dispatchers.Main) {
            queryClassConfigFailed(errorResp, manager)
        }
    } catch (e: Exception) {
        // Any other exception ends here with only a log line: neither the callback nor the failure
        // handler runs.
        YXTLog.e(manager.TAG, "Query class config failed. $e")
    }
}
