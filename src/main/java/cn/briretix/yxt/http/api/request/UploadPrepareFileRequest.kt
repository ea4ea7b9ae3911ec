/*
 * Records an uploaded board (type 30) or picture (type 1) in the user's files: folder, name, size,
 * the stored path and its upload token, and the file it replaces.
 */
package cn.briretix.yxt.http.api.request

open class UploadPrepareFileRequest(
    val dirId: String?,
    val name: String?,
    val size: Long,
    val url: String?,
    val uploadToken: String?,
    val sameFileId: String?,
    val type: Int,
) : BasicReq()
