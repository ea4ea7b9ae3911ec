/*
 * The requests AHistoryViewModel starts in its scope: whether a listed recording is cached on the
 * device, a recording's evaluation, one page of records, and the live class a recording came from.
 */
package cn.briretix.yxt.live.record.vm

import android.content.Context
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LiveInfoReq
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.bean.clazz.EvaluateReq
import cn.briretix.yxt.http.bean.clazz.RecordReq
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "HistoryRequests"

/** A cached recording plays from the local web server, which then has to be started. */
internal fun judgeNeedStartServer(cache: List<LocalCacheInfo>, model: AHistoryViewModel, records: List<HistoryClassEntity.RsBean>) {
    val cached = cache.map { it.fileId }.toSet()
    if (records.any { it.fileId in cached }) {
        model.isNeedStartServer.value = true
    }
}

/** The user's evaluation of the recorded class, kept on the record. */
internal suspend fun loadEvaluate(record: HistoryClassEntity.RsBean, onFinish: (() -> Unit)?) {
    try {
        val evaluation = RetrofitHelper.getClassService().getEvaluate(EvaluateReq(record.fileId, record.liveclass))
        record.evaluateScore = evaluation.score
        record.evaluateContent = evaluation.content
        onFinish?.invoke()
    } catch (e: Exception) {
        YXTLog.e(TAG, "loadEvaluate ${record.fileId}: $e")
    }
}

/** One page of records between the times, of a class (-1 all), with the keyword, into mHistoryClassData. */
internal suspend fun loadHistoryClass(
    pageNum: Int, startTime: Long, endTime: Long, groupId: Int, searchKey: String?, model: AHistoryViewModel, context: Context
) {
    model.isLoading.value = true
    try {
        val request = RecordReq(pageNum, startTime, endTime, LoginRespUtil.getUser()?.id ?: 0, LoginRespUtil.getUserType()).apply {
            if (groupId > 0) this.groupId = groupId
            xx = searchKey
        }
        model.mHistoryClassData.value = RetrofitHelper.getClassService().getRecord(request)
    } catch (e: Exception) {
        YXTLog.e(TAG, "loadHistoryClass: $e")
        model.showError(e)
    } finally {
        model.isLoading.value = false
    }
}

/** The live class the recording came from. */
internal suspend fun loadLiveInfo(record: HistoryClassEntity.RsBean, onFinish: ((List<LiveInfoEntity>) -> Unit)?) {
    try {
        val lives = withContext(Dispatchers.IO) {
            RetrofitHelper.getService().getLiveInfo(LiveInfoReq(listOf(record.liveclass))).blockingFirst()
        }
        onFinish?.invoke(lives)
    } catch (e: Exception) {
        YXTLog.e(TAG, "loadLiveInfo ${record.liveclass}: $e")
    }
}
