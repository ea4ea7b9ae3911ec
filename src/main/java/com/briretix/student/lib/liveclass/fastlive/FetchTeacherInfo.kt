/*
 * Looks up one user's info by wrapping the id in a one-element list, calls the fast-live
 * teacher-info endpoint and delivers the response to fetchTeacherInfoResult on the main thread.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.bean.fastlive.GetUserInfoReq
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchTeacherInfo(userId: Int, model: FastLiveViewModel) {
    try {
        val users = listOf(userId.toLong())
        val fastLiveService = RetrofitHelper.getFastLiveService()
        val getUserInfoReq = GetUserInfoReq("", users)
        val resp = fastLiveService.getTeacherInfo(getUserInfoReq)
        withContext(Dispatchers.Main) {
            fetchTeacherInfoResult(model, resp)
        }
    } catch (e: Exception) {
        // Errors are only logged, and the model is not updated.
        YXTLog.e(FastLiveViewModel.TAG, e.message)
    }
}
