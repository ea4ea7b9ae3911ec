/*
 * The envelope every server answer comes in: {"code": 0, "msg": "", "obj": ...}. RetrofitHelper's
 * converter hands the "obj" part to the services; an answer that has no "obj" is read as a whole,
 * so a BasicResp then carries the code and the message.
 */
package cn.briretix.yxt.http.api.response

open class BasicResp<T> {
    var code: Int = 0
    var msg: String? = null
    var obj: T? = null
    /** The answer of the services that reply {status, data} (0 = done). */
    var status: Int = 0
    var data: T? = null
}
