/*
 * Whether students may open the microphone in a meeting; the callback gets null when the server
 * could not say.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.StudentOpenAudioReq
import cn.briretix.yxt.http.api.response.StudentOpenAudioResp
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getStudentOpenAudioSuspend(
    meetingId: String,
    manager: EnterClassManager,
    callback: ((StudentOpenAudioResp?) -> Unit)?
) {
    val resp = try {
        RetrofitHelper.getHttpService().getStudentOpenAudio(StudentOpenAudioReq(meetingId)).body()
    } catch (e: Exception) {
        YXTLog.e(manager.TAG, "Query student open audio failed. $e")
        null
    }
    withContext(Dispatchers.Main) { callback?.invoke(resp) }
}
