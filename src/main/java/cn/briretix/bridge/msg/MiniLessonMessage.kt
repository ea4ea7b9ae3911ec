/*
 * Recorder messages such as 2003 (the lesson's content changed): [type, duration in seconds].
 */
package cn.briretix.bridge.msg

class MiniLessonMessage(method: String, params: Any?) : CTMessage(method, params) {
    var type: Int? = null
    var duration: Int? = null

    override fun parse() {
        type = (params.getOrNull(0) as? Number)?.toInt()
        duration = (params.getOrNull(1) as? Number)?.toInt()
    }
}
