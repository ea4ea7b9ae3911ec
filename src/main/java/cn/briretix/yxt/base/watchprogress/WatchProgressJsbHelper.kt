/*
 * Connects a web page to the local watch-progress store: the page sends JSON parameters to save,
 * delete or query a record, and queries are answered through a named JavaScript callback. Every
 * entry point first reduces its parameter string to one JSONObject with firstObject. It then
 * addresses the record by the logged-in user, fileId and a normalised dirId, which keeps different
 * users' records apart. saveOfflineReport takes a report that is already parsed. Failures are
 * logged and swallowed; nothing is thrown back to callers.
 */
package cn.briretix.yxt.base.watchprogress

import android.app.Activity

import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.wrapper.IWebViewWrapper

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import org.json.JSONArray
import org.json.JSONObject

object WatchProgressJsbHelper {
    private const val TAG = "WatchProgressJsb"
    private val gson = Gson()

    @JvmStatic
    fun currentUserId(): String? {
        // Returns null when nobody is logged in; save and delete then skip, and get answers with
        // null.
        val user = LoginRespUtil.getUser() ?: return null
        return user.id.toString()
    }

    @JvmStatic
    fun saveWatchProgress(params: String?) {
        if (params.isNullOrEmpty()) {
            YXTLog.e(TAG, "saveWatchProgress empty params")
            return
        }
        val userId = currentUserId()
        if (userId.isNullOrEmpty()) {
            YXTLog.e(TAG, "saveWatchProgress ignored: not logged in")
            return
        }
        // Each return inside this inline runCatching leaves the whole method, not just the block,
        // and skips onFailure; only thrown exceptions reach the failure log.
        runCatching {
            val payload = firstObject(params) ?: run {
                YXTLog.e(TAG, "saveWatchProgress missing payload")
                return
            }
            val fileId = payload.optString("fileId", "")
            if (fileId.isEmpty()) {
                YXTLog.e(TAG, "saveWatchProgress missing fileId")
                return
            }
            // An absent or JSON-null dirId becomes null and then the empty string, so it shares a
            // key with an explicit empty dirId.
            val dirId = WatchProgressKey.normalizeDirId(
                if (payload.has("dirId") && !payload.isNull("dirId")) payload.optString("dirId") else null
            )
            // Missing numeric fields default to 0, while the original fields stay null when
            // absent, so a stored 0 can be told apart from no value.
            WatchProgressStore.save(
                WatchProgressRecord(
                    userId = userId,
                    fileId = fileId,
                    dirId = dirId,
                    duration = payload.optInt("duration", 0),
                    maxProgress = payload.optInt("maxProgress", 0),
                    lastProgress = payload.optInt("lastProgress", 0),
                    originalProgress = payload.optionalInt("originalProgress"),
                    originalLastProgress = payload.optionalInt("originalLastProgress"),
                    updatedAt = System.currentTimeMillis()
                )
            )
        }.onFailure {
            YXTLog.e(TAG, "saveWatchProgress failed. err=$it")
        }
    }

    @JvmStatic
    fun saveOfflineReport(report: JSONObject) {
        val userId = currentUserId()
        val fileId = report.optString("fileId", "")
        if (userId.isNullOrEmpty() || fileId.isEmpty()) {
            YXTLog.e(TAG, "saveOfflineReport skipped. userId=$userId fileId=$fileId")
            return
        }
        val dirId = WatchProgressKey.normalizeDirId(
            if (report.has("dirId") && !report.isNull("dirId")) report.optString("dirId") else null
        )
        // The report has its own field names: watchDuration fills duration and progress fills
        // maxProgress; the other fields match the page's save payload.
        val record = WatchProgressRecord(
            userId = userId,
            fileId = fileId,
            dirId = dirId,
            duration = report.optInt("watchDuration", 0),
            maxProgress = report.optInt("progress", 0),
            lastProgress = report.optInt("lastProgress", 0),
            originalProgress = report.optionalInt("originalProgress"),
            originalLastProgress = report.optionalInt("originalLastProgress"),
            updatedAt = System.currentTimeMillis()
        )
        WatchProgressStore.save(record)
        YXTLog.i(TAG, "saveOfflineReport fileId=$fileId last=${record.lastProgress} duration=${record.duration}")
    }

    @JvmStatic
    fun deleteWatchProgress(params: String?) {
        if (params.isNullOrEmpty()) {
            YXTLog.e(TAG, "deleteWatchProgress empty params")
            return
        }
        val userId = currentUserId()
        if (userId.isNullOrEmpty()) {
            YXTLog.e(TAG, "deleteWatchProgress ignored: not logged in")
            return
        }
        runCatching {
            val payload = firstObject(params) ?: run {
                YXTLog.e(TAG, "deleteWatchProgress missing payload")
                return
            }
            val fileId = payload.optString("fileId", "")
            if (fileId.isEmpty()) {
                YXTLog.e(TAG, "deleteWatchProgress missing fileId")
                return
            }
            val dirId = WatchProgressKey.normalizeDirId(
                if (payload.has("dirId") && !payload.isNull("dirId")) payload.optString("dirId") else null
            )
            // Deletes by the same user, fileId and dirId triple used for saving, with an absent
            // dirId and an empty one treated alike.
            WatchProgressStore.delete(userId, fileId, dirId)
        }.onFailure {
            YXTLog.e(TAG, "deleteWatchProgress failed. err=$it")
        }
    }

    @JvmStatic
    fun getWatchProgress(activity: Activity, webView: IWebViewWrapper?, params: String?) {
        if (params.isNullOrEmpty()) {
            YXTLog.e(TAG, "getWatchProgress empty params")
            return
        }
        runCatching {
            val payload = firstObject(params) ?: run {
                YXTLog.e(TAG, "getWatchProgress missing payload")
                return
            }
            val callB = payload.optString("callB", "")
            if (callB.isEmpty()) {
                YXTLog.e(TAG, "getWatchProgress missing callB")
                return
            }
            // Login and fileId are checked only after callB is known, so the page still gets a
            // callback, with the text null, when there is no user, no fileId or no stored record.
            val userId = currentUserId()
            val fileId = payload.optString("fileId", "")
            val dirId = WatchProgressKey.normalizeDirId(
                if (payload.has("dirId") && !payload.isNull("dirId")) payload.optString("dirId") else null
            )
            val resultJson = if (userId.isNullOrEmpty() || fileId.isEmpty()) {
                "null"
            } else {
                // linkedMapOf keeps key order in the JSON, and the original entries are added only
                // when set, so they are left out of the reply rather than sent as null.
                WatchProgressStore.get(userId, fileId, dirId)?.let { record ->
                    gson.toJson(
                        linkedMapOf<String, Any>(
                            "fileId" to record.fileId,
                            "dirId" to record.dirId,
                            "duration" to record.duration,
                            "maxProgress" to record.maxProgress,
                            "lastProgress" to record.lastProgress
                        ).also { map ->
                            record.originalProgress?.let { map["originalProgress"] = it }
                            record.originalLastProgress?.let { map["originalLastProgress"] = it }
                        }
                    )
                } ?: "null"
            }
            // WebView calls must be made on the main thread, so the reply is posted there whatever
            // thread this method runs on.
            activity.runOnUiThread {
                JsUtil.exeWinRecordCallback(webView, callB, resultJson)
            }
        }.onFailure {
            YXTLog.e(TAG, "getWatchProgress failed. err=$it")
        }
    }

    /**
     * Absent or JSON null gives null, a number is truncated (12.9 gives 12), a numeric string is
     * parsed ("15" gives 15), and anything else, such as "abc", gives null.
     */
    private fun JSONObject.optionalInt(key: String): Int? {
        if (!has(key) || isNull(key)) return null
        return when (val value = opt(key)) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull()
            else -> null
        }
    }

    /**
     * 解析参数：JSON对象直接返回，JSON数组取第一个元素
     */
    private fun firstObject(params: String): JSONObject? {
        val trimmed = params.trim()
        try {
            if (trimmed.startsWith("[")) {
                // org.json parses the array and only the first element is kept, with numbers left
                // in their own type, so ids read as text stay as sent. An empty array, or a first
                // element that is not an object, gives null.
                val items = JSONArray(trimmed)
                if (items.length() == 0) return null
                return items.optJSONObject(0)
            } else if (trimmed.startsWith("{")) {
                return JSONObject(trimmed)
            }
        } catch (e: JsonSyntaxException) {
            YXTLog.e(TAG, "firstObject parse failed. err=$e")
        } catch (e: Throwable) {
            YXTLog.e(TAG, "firstObject failed. err=$e")
        }
        // Reached for text that, once trimmed, starts with neither bracket, and after any parse
        // error.
        return null
    }
}
