/*
 * Builds a record's store key by joining user, file and normalised directory ids with a bar; u1,
 * f9 and a null dirId give u1|f9|.
 */
package cn.briretix.yxt.base.watchprogress

object WatchProgressKey {
    private const val SEPARATOR = "|"

    @JvmStatic
    fun normalizeDirId(dirId: String?): String = dirId.orEmpty()

    @JvmStatic
    fun make(userId: String, fileId: String, dirId: String?): String {
        return listOf(userId, fileId, normalizeDirId(dirId)).joinToString(SEPARATOR)
    }
}
