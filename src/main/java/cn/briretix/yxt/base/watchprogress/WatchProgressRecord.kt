/*
 * Holds one user's watch progress for a file in a directory; storageKey builds its key from the
 * same three ids through WatchProgressKey.
 */
package cn.briretix.yxt.base.watchprogress

data class WatchProgressRecord(
    val userId: String,
    val fileId: String,
    val dirId: String = "",
    val duration: Int = 0,
    val maxProgress: Int = 0,
    val lastProgress: Int = 0,
    val originalProgress: Int? = null,
    val originalLastProgress: Int? = null,
    val updatedAt: Long = System.currentTimeMillis()
) {
    fun storageKey(): String = WatchProgressKey.make(userId, fileId, dirId)
}
