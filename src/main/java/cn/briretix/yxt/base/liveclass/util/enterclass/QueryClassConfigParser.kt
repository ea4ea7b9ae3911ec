/*
 * Logs the exam, homework and stem-mode switches from a class config response, then passes the
 * body to the caller's callback; without a body the user is told of the failure.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.base.R
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.response.MeetingQuery
import cn.briretix.yxt.util.logger.YXTLog
import retrofit2.Response

/**
 * 解析上课配置，记录考试、作业与题干模式开关后回调。
 */
internal fun parseQueryClassConfig(
    response: Response<MeetingQuery>,
    manager: EnterClassManager,
    callback: (MeetingQuery) -> Any
) {
    // A null body, as Retrofit returns for unsuccessful responses, skips both the log line and the
    // callback, and the user is told of the failure instead.
    response.body()?.let { body ->
        YXTLog.i(
            manager.TAG,
            "[LiveclassExam] queryClassConfig parsed" +
                " enableLiveclassExam=${body.sdkClientConfig?.enableLiveclassExam}" +
                " enableLiveclassZuoye=${body.sdkClientConfig?.enableLiveclassZuoye}" +
                " enableTestStemMode=${body.sdkClientConfig?.enableTestStemMode}"
        )
        callback(body)
    } ?: ToastUtil.showShort(manager.mContext, R.string.network_failed)
}
