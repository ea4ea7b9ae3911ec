/*
 * The organisation's preparation switches, handed on as the bean the board config is built from;
 * an answer without a body launches nothing.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.yxt.http.api.response.ConfigPrepareLessonResponse
import cn.briretix.yxt.http.model.liveclass.ConfigPrepareLessonBean
import retrofit2.Response

internal fun handleConfigPrepareLesson(
    response: Response<ConfigPrepareLessonResponse>,
    callback: (ConfigPrepareLessonBean) -> Any
) {
    response.body()?.let { callback(ConfigPrepareLessonBean(it)) }
}
