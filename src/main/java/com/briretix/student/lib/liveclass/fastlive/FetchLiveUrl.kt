/*
 * Requests a live-stream URL for the logged-in user from the fast-live service and passes the
 * response to fetchLiveUrlResult on the main thread. Any exception is logged and the model's URL
 * LiveData is set to null.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.bean.fastlive.GetLiveUrlReq
import cn.briretix.yxt.util.logger.YXTLog
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun fetchLiveUrl(appId: String, meetingId: String, subId: String, model: FastLiveViewModel) {
    try {
        // If there is no logged-in user, or the user has no id or userType, the function returns
        // early without making a request or updating any LiveData.
        val getLiveUrlReq = GetLiveUrlReq(
            appId,
            meetingId,
            subId,
            LoginRespUtil.getUser()?.id ?: return,
            LoginRespUtil.getUser()?.userType ?: return,
            LoginRespUtil.getUser()?.myOrg?.parentId.toString(),
        )

        YXTLog.d(FastLiveViewModel.TAG, "getLiveUrl: ${Gson().toJson(getLiveUrlReq)}")
        val apiServiceByUrl = RetrofitHelper.getFastLiveService()
        val resp = apiServiceByUrl.getLiveUrl(getLiveUrlReq)
        withContext(Dispatchers.Main) {
            fetchLiveUrlResult(resp, model)
        }
    } catch (e: Exception) {
        YXTLog.e(FastLiveViewModel.TAG, e.toString())
        model.liveUrlLiveData.value = null
    }
}
