/*
 * Builds a live-info request from the logged-in user and the given app, meeting and sub ids, then
 * calls the live service. The response goes to applyLiveInfo on the main thread, and any exception
 * is logged and swallowed.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取直播基础信息
 */
internal suspend fun fetchLiveInfo(
    appId: String?,
    meetingId: String,
    subId: String,
    model: FastLiveViewModel,
) {
    try {
        val orgId: Int? = LoginRespUtil.getUser()?.id
        val userType: Int? = LoginRespUtil.getUser()?.userType
        // Kotlin's toString on a null parentId yields the text "null", so this value is never
        // actually null.
        val parentId: String? = LoginRespUtil.getUser()?.myOrg?.parentId.toString()

        // Without a user id or user type, no request is made and the model is left unchanged.
        if (orgId != null && userType != null) {
            val liveUrlReq = GetLiveUrlReq(appId, meetingId, subId, orgId, userType, parentId)
            YXTLog.d(FastLiveViewModel.TAG, "getLiveInfo: ${Gson().toJson(liveUrlReq)}")
            val liveUrlResp =
                RetrofitHelper.getFastLiveService().getLiveInfo(liveUrlReq)
            withContext(Dispatchers.Main) {
                applyLiveInfo(model, liveUrlResp)
            }
        }
    } catch (e: Exception) {
        YXTLog.e(FastLiveViewModel.TAG, e.toString())
    }
}
