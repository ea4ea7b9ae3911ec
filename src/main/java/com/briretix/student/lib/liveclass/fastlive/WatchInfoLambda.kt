/*
 * Wraps one watch-info request so that calling the object sends it through the fast-live service
 * from RetrofitHelper.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.bean.fastlive.WatchInfoReq
import cn.briretix.yxt.util.logger.YXTLog

class WatchInfoLambda(private val watchInfoReq: WatchInfoReq) {

    suspend operator fun invoke() {
        try {
            val fastLiveService = RetrofitHelper.getFastLiveService()
            fastLiveService.watchInfo(watchInfoReq)
        } catch (e: Exception) {
            // Exceptions are logged under FastLiveViewModel's tag and not rethrown to the caller.
            YXTLog.e(FastLiveViewModel.TAG, e.message)
        }
    }

}
