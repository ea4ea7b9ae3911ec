/*
 * Keeps watch-progress records as Gson JSON strings in a private SharedPreferences file, with one
 * entry per key built from the user, file and optional directory ids. save and delete write
 * synchronously with commit and only log a failure. get and listPending parse entries back and
 * drop any record whose stored userId differs from the one asked for. discardByFileId uses
 * listPending and then delete to remove every pending record of one user for one file. No method
 * throws: each failure is logged and becomes a no-op, a null or a shorter list.
 */
package cn.briretix.yxt.base.watchprogress

import android.content.Context
import android.content.SharedPreferences

import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/**
 * SharedPreferences 存储，key 由 [WatchProgressKey.make] 生成。
 * 不持有 Context，使用 [YxtAppUtil.getContext] 的 application context。
 */
object WatchProgressStore {

    private const val PREFS_NAME = "yxt_watch_progress"
    private val gson = Gson()
    private const val TAG = "WatchProgressStore"

    /**
     * The preferences are looked up on every call rather than cached, so the object never holds a
     * Context, and all methods share the same file name.
     */
    private fun prefs(): SharedPreferences =
        YxtAppUtil.getContext().applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * 使用 commit（同步）写入。
     */
    @JvmStatic
    fun save(record: WatchProgressRecord) {
        val key = record.storageKey()
        try {
            // commit reports a failed write by returning false rather than throwing. Both that
            // result and any exception, such as one from serialization, are only logged, so
            // callers get no signal.
            val ok = prefs().edit().putString(key, gson.toJson(record)).commit()
            if (!ok) YXTLog.e(TAG, "save commit failed. key=$key")
            else YXTLog.i(TAG, "save ok. key=$key updatedAt=${record.updatedAt}")
        } catch (t: Throwable) {
            YXTLog.e(TAG, "save failed. key=$key err=$t")
        }
    }

    @JvmStatic
    fun get(userId: String, fileId: String, dirId: String?): WatchProgressRecord? {
        val key = WatchProgressKey.make(userId, fileId, dirId)
        return try {
            // A missing key returns null before any parsing is tried.
            val json = prefs().getString(key, null) ?: return null
            val rec = gson.fromJson(json, WatchProgressRecord::class.java)
            // A record found under this user's key but carrying a different userId in its JSON is
            // treated as absent.
            if (rec == null || rec.userId != userId) null else rec
        } catch (e: JsonSyntaxException) {
            YXTLog.e(TAG, "get parse failed. key=$key err=$e")
            null
        } catch (t: Throwable) {
            YXTLog.e(TAG, "get failed. key=$key err=$t")
            null
        }
    }

    /**
     * 返回该用户的全部待上报记录（前缀 {userId}| 下的所有 entry）。
     */
    @JvmStatic
    fun listPending(userId: String): List<WatchProgressRecord> {
        if (userId.isEmpty()) return emptyList()
        val prefix = "$userId|"
        val out = mutableListOf<WatchProgressRecord>()
        try {
            // Every entry in the file is scanned, and only keys starting with "userId|" are kept.
            // Values that are not strings are skipped.
            for ((key, value) in prefs().all.entries) {
                if (key == null || !key.startsWith(prefix)) continue
                val json = value as? String ?: continue
                // This inner try lets one unparsable entry be logged and skipped without ending
                // the scan. The outer catch returns whatever was collected before the failure.
                try {
                    val rec = gson.fromJson(json, WatchProgressRecord::class.java) ?: continue
                    if (rec.userId != userId) continue
                    out.add(rec)
                } catch (e: JsonSyntaxException) {
                    YXTLog.e(TAG, "listPending parse failed. key=$key err=$e")
                }
            }
        } catch (t: Throwable) {
            YXTLog.e(TAG, "listPending failed. userId=$userId err=$t")
        }
        return out
    }

    /**
     * 删除一条记录（使用 commit 同步写入）。
     */
    @JvmStatic
    fun delete(userId: String, fileId: String, dirId: String?) {
        val key = WatchProgressKey.make(userId, fileId, dirId)
        try {
            val ok = prefs().edit().remove(key).commit()
            if (!ok) YXTLog.e(TAG, "delete commit failed. key=$key")
            else YXTLog.i(TAG, "delete ok. key=$key")
        } catch (t: Throwable) {
            YXTLog.e(TAG, "delete failed. key=$key err=$t")
        }
    }

    /**
     * 丢弃某个 fileId 下该用户所有的待上报记录。
     */
    @JvmStatic
    fun discardByFileId(userId: String, fileId: String) {
        if (userId.isEmpty() || fileId.isEmpty()) return
        // Each delete uses the record's own dirId, so copies of the same file under different
        // directories are all removed, each with its own commit.
        for (rec in listPending(userId)) {
            if (rec.fileId == fileId) {
                delete(rec.userId, rec.fileId, rec.dirId)
            }
        }
    }
}
