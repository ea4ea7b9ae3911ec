/* Asks the organisation's board switches for lesson preparation. */
package cn.briretix.yxt.http.api.request

open class ConfigPrepareLessonRequest(val orgId: Int?) : BasicReq()
