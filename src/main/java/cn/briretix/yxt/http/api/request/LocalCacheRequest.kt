/*
 * Request of an offline cache of one course file: the file, where it lies (course package or
 * directory), its type, the live-class file it comes from and, for a replay, when it expires.
 */
package cn.briretix.yxt.http.api.request

class LocalCacheRequest(
    val xfgId: String? = null,
    val dirId: String? = null,
    val fileId: String? = null,
    val fileType: Int? = null,
    val name: String? = null,
    val originLCFileCommonId: String? = null,
    val expireTime: Long? = null,
    val packageId: Int? = null
) : BasicReq()
