/*
 * Repeatedly requests live history for the given id and hands each response to applyLiveHistory on
 * the main thread, until the calling scope is cancelled.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.bean.fastlive.GetLiveHistoryReq
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 轮询（每 30 秒）获取直播历史
 */
internal suspend fun CoroutineScope.pollLiveHistory(id: Int, model: FastLiveViewModel) {
    // isActive is checked once per round, so a cancelled scope otherwise stops at the delay.
    while (isActive) {
        try {
            val liveService = RetrofitHelper.getFastLiveService()
            val historyReq = GetLiveHistoryReq(id)
            val historyResp = liveService.getLiveHistory(historyReq)

            // UI 更新
            try {
                withContext(Dispatchers.Main) {
                    applyLiveHistory(historyResp, model)
                }
            } catch (uiEx: Exception) {
                // A failure while applying the result is logged on its own and does not abort the
                // loop.
                YXTLog.e(FastLiveViewModel.TAG, uiEx.message)
            }
        } catch (e: Exception) {
            // Request errors are only logged, and the next attempt still waits the full 30
            // seconds.
            YXTLog.e(FastLiveViewModel.TAG, e.message)
        }

        // 固定 30 秒间隔
        delay(30_000L)
    }
}
