/*
 * Logs the exam, homework and stem-mode switches from a class config response, then passes the
 * body to the caller's callback.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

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
    // callback, so the caller gets no result.
    response.body()?.let { body ->
        YXTLog.i(
            manager.TAG,
            "[LiveclassExam] queryClassConfig parsed" +
                " enableLiveclassExam=${body.sdkClientConfig?.enableLiveclassExam}" +
                " enableLiveclassZuoye=${body.sdkClientConfig?.enableLiveclassZuoye}" +
                " enableTestStemMode=${body.sdkClientConfig?.enableTestStemMode}"
        )
        callback(body)
    }
}
