/*
 * Fetches the config for one class id, then on the main thread parses it and calls back. An
 * ErrorResp goes to the failure handler, also on the main thread; any other failure is told to
 * the user as a network failure.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GetMeetingQueryReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.MeetingQuery
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.CancellationException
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
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other failure, such as an unreachable server, is reported as a network failure.
        YXTLog.e(manager.TAG, "Query class config failed. $e")
        withContext(Dispatchers.Main) {
            ToastUtil.showShort(manager.mContext, R.string.network_failed)
        }
    }
}
