/*
 * Request body of an HttpService call; its fields come with the part that sends it.
 */
package cn.briretix.yxt.http.api.request

open class CollectRequest(
    val xfgId: String?, val dirId: String?, val fileId: String?, val type: Int, val liveClass: String?
) : BasicReq() {
    /** The id of the source file that a course file copies (the material tree sends it). */
    private var originLCFileCommonId: String? = null

    fun setOriginLCFileCommonId(id: String?) {
        originLCFileCommonId = id
    }
}
