/*
 * Fetches a live class's users by meeting id from the fast-live service and passes the response,
 * with the model, to fetchLiveclassUserResult on the main thread.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.bean.fastlive.GetLiveClassUserReq
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchLiveclassUser(meetingId: String, model: FastLiveViewModel) {
    try {
        val fastLiveService = RetrofitHelper.getFastLiveService()
        val getLiveclassUserReq = GetLiveClassUserReq(meetingId)
        val resp = fastLiveService.getLiveclassUser(getLiveclassUserReq)
        withContext(Dispatchers.Main) {
            fetchLiveclassUserResult(model, resp)
        }
    } catch (e: Exception) {
        // Failures are only logged, and the model is left unchanged.
        YXTLog.e(FastLiveViewModel.TAG, e.message)
    }
}
