/*
 * Translates between the appraiseSync JSON exchanged with the web page and the review fields held
 * on CheckHomeWorkActivity. Inbound, applyJsonToActivity parses the text and writes grade, score,
 * comment, flags and image paths into the activity, and the skip flag into ZySpUtil. Image paths
 * are resolved against the web root, or the native annotation root when there is no web root, and
 * then moved from the web root to the native root. Outbound, buildReturnPayload reads the same
 * fields back, moves image paths from the native root to the web root, and wraps the result under
 * type annotation_back. putShowMarkWrongQuestionIfRequested and putPeerPublicIfPresent can add
 * optional keys to that payload afterwards.
 */
package cn.briretix.yxt.homework.evaluate

import cn.briretix.yxt.homework.CheckHomeWorkActivity
import cn.briretix.yxt.homework.util.HomeworkCommentDirSync
import cn.briretix.yxt.homework.util.ZySpUtil
import cn.briretix.yxt.util.logger.YXTLog
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 评价同步：`appraiseSync` 字段的 JSON 解析与拼装。
 *
 * 注意：`images` 字段中的每一项可为路径字符串，也可为数组（多于一项取第二项，仅一项取第一项）。
 * 回传给 H5 时使用路径数组。
 *
 * 本类只负责 JSON 拼装/解析与字段命名。
 */
object AppraiseSyncBridge {

    private val TAG = AppraiseSyncBridge::class.java.simpleName

    // JSON 字段名 ---------------------------------------------------------------
    const val JSON_KEY_APPRAISE_SYNC = "appraiseSync"
    const val JSON_KEY_SHOW_MARK_WRONG_QUESTION = "showMarkWrongQuestion"
    const val JSON_KEY_TYPE = "type"

    /** 回传 H5 时的事件类型常量 */
    const val TYPE_ANNOTATION_BACK = "annotation_back"

    // appraiseSync 子字段 --------------------------------------------------------
    const val SYNC_KEY_GRADE = "grade"
    const val SYNC_KEY_SCORE = "score"
    const val SYNC_KEY_COMMENT = "comment"
    const val SYNC_KEY_NOT_SCORING = "notScoring"
    const val SYNC_KEY_NO_REVISE = "noRevise"
    const val SYNC_KEY_NOT_ONLY_SUBMIT = "notOnlySubmit"
    const val SYNC_KEY_PEER_PUBLIC = "peerPublic"
    const val SYNC_KEY_IMAGES = "images"

    /** 模板评价 */
    const val SYNC_KEY_TEMPLATE_RATINGS = "templateRatings"

    /**
     * 将 H5 传入的 appraiseSync JSON 合并进 Activity（等级、分数、评语、图片路径等）。
     */
    @JvmStatic
    fun applyJsonToActivity(activity: CheckHomeWorkActivity, json: String?) {
        // Null or blank input leaves the activity untouched. Any exception while parsing or
        // applying is logged and swallowed, so fields written before the failure stay changed.
        if (json.isNullOrBlank()) return
        try {
            val o = JSONObject(json)
            applyJsonObjectToActivity(activity, o)
        } catch (e: Exception) {
            YXTLog.e(TAG, "applyJsonToActivity: $e")
        }
    }

    /**
     * 与 [applyJsonToActivity] 相同，但入参已是解析好的 [JSONObject]。
     */
    private fun applyJsonObjectToActivity(activity: CheckHomeWorkActivity, o: JSONObject) {
        if (o.has(SYNC_KEY_GRADE)) {
            val raw = o.get(SYNC_KEY_GRADE)
            // A whole number is written without a decimal part, so 3.0 becomes "3" while 3.5 stays
            // "3.5". An explicit JSON null clears the grade to the empty string. Strings and other
            // values use toString as they are.
            val g = when (raw) {
                is Number -> if (raw.toDouble() == raw.toLong().toDouble()) {
                    raw.toLong().toString()
                } else {
                    raw.toString()
                }
                JSONObject.NULL -> ""
                else -> raw.toString()
            }
            // Both fields get the same text, and putGradeForReturnSyncJson reads them back with
            // grade first.
            activity.evaluate_label2 = g
            activity.grade = g
        }
        if (o.has(SYNC_KEY_SCORE)) {
            // An explicit JSON null clears both score fields. A missing key leaves them unchanged.
            if (o.isNull(SYNC_KEY_SCORE)) {
                activity.evaluate_score = ""
                activity.ss_score = ""
            } else {
                val raw = o.get(SYNC_KEY_SCORE)
                val s = when (raw) {
                    is Number -> if (raw.toDouble() == raw.toLong().toDouble()) {
                        raw.toLong().toString()
                    } else {
                        raw.toString()
                    }
                    else -> raw.toString()
                }
                activity.evaluate_score = s
                activity.ss_score = s
            }
        }
        // Unlike the other keys, comment is applied even when absent, so a sync without it resets
        // the comment to the empty string.
        val comment = o.optString(SYNC_KEY_COMMENT, "")
        activity.evaluate_comment = comment
        activity.ss_something = comment

        // Each flag changes only when its key is present. optBoolean yields false for anything
        // other than a boolean or the text "true".
        if (o.has(SYNC_KEY_NOT_SCORING)) {
            activity.scoreLabel = o.optBoolean(SYNC_KEY_NOT_SCORING)
        }
        if (o.has(SYNC_KEY_NO_REVISE)) {
            activity.revisionLabel = o.optBoolean(SYNC_KEY_NO_REVISE)
        }
        if (o.has(SYNC_KEY_NOT_ONLY_SUBMIT)) {
            ZySpUtil.saveIsSkipInfo(o.optBoolean(SYNC_KEY_NOT_ONLY_SUBMIT))
        }
        if (o.has(SYNC_KEY_PEER_PUBLIC)) {
            activity.peerPublic = o.optBoolean(SYNC_KEY_PEER_PUBLIC)
            YXTLog.i(TAG, "appraiseSync peerPublic=${activity.peerPublic}")
        }
        if (o.has(SYNC_KEY_IMAGES)) {
            // optJSONArray returns null for a value that is not an array, so such a value clears
            // the images just like an empty array does.
            val arr = o.optJSONArray(SYNC_KEY_IMAGES)
            if (arr == null || arr.length() == 0) {
                // 清空评价图片
                activity.setEvaluateImagePathsForWebSync(null)
            } else {
                // 相对路径相对 H5 根目录解析（无 H5 根目录时用本地批注目录），再映射到本地批注根目录
                val pathList = ArrayList<String>()
                val webR: String? = activity.getWebHomeworkRootPathForSync()
                val nativeR = activity.homeworkAnnotationRootPath
                for (i in 0 until arr.length()) {
                    val raw = arr.opt(i)
                    val pathStr = parseImagePathFromAppraiseEntry(raw)
                    // Entries that give no usable path are skipped rather than stored as empty.
                    var absPath: String? = pathStr ?: continue
                    absPath = HomeworkCommentDirSync.resolveCommentImagePath(absPath, webR ?: nativeR)
                    // The remap runs only when both roots are non-blank, and it goes from the web
                    // root to the native root. buildImagesJsonForWeb runs the same mapping in the
                    // opposite direction.
                    if (!webR.isNullOrBlank() && nativeR.isNotBlank()) {
                        absPath = HomeworkCommentDirSync.remapPathRoot(absPath, webR, nativeR)
                    }
                    if (absPath.isNullOrEmpty()) continue
                    pathList.add(absPath)
                }
                activity.setEvaluateImagePathsForWebSync(pathList)
            }
        }
    }

    /**
     * 解析 SYNC `images` 中的单项：支持路径字符串，或数组（多于一项取第二项，仅一项取第一项）。
     */
    private fun parseImagePathFromAppraiseEntry(entry: Any?): String? {
        // For example, "a.png" gives "a.png", ["a.png","b.png"] gives "b.png" and ["a.png"] gives
        // "a.png". An empty array or any other type gives null, and a result that is blank after
        // trimming also becomes null.
        return when (entry) {
            is String -> entry
            is JSONArray -> {
                when {
                    entry.length() > 1 -> entry.optString(1)
                    entry.length() == 1 -> entry.optString(0)
                    else -> null
                }
            }
            else -> null
        }?.trim()?.takeIf { it.isNotEmpty() }
    }

    /**
     * H5 回传 JSON：`type` + `appraiseSync`（grade、score、comment、notScoring、noRevise、notOnlySubmit、images、templateRatings 等）。
     *
     * @param panel 评价面板，用于收集本页图片与模板评价；可为 null（退化为仅 activity 上的数据）
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildReturnPayload(
        activity: CheckHomeWorkActivity,
        panel: HomeworkEvaluatePanel?,
    ): JSONObject {
        // The activity fields are read first, and the panel, when given, supplies images and
        // template ratings. The sync object is then nested under appraiseSync next to the type.
        val syncObj = JSONObject()

        putGradeForReturnSyncJson(activity, syncObj)
        // When notScoring is set, score is always sent as null. Otherwise a numeric text such as
        // "85" is sent as a number, and non-numeric text is sent as a string.
        if (activity.scoreLabel) {
            syncObj.put(SYNC_KEY_SCORE, JSONObject.NULL)
        } else {
            val s = activity.ss_score.trim()
            if (s.isEmpty()) {
                syncObj.put(SYNC_KEY_SCORE, JSONObject.NULL)
            } else {
                s.toDoubleOrNull()?.let { syncObj.put(SYNC_KEY_SCORE, it) }
                    ?: syncObj.put(SYNC_KEY_SCORE, s)
            }
        }
        syncObj.put(SYNC_KEY_COMMENT, activity.ss_something ?: "")
        // Paths collected from the panel take priority. The activity's own list is used only when
        // there is no panel.
        val canonicalImages = panel?.collectEvaluateImagePaths() ?: activity.getEvaluateImagePathsCopy()
        val nativeR = activity.homeworkAnnotationRootPath
        val webR: String? = activity.getWebHomeworkRootPathForSync()
        syncObj.put(
            SYNC_KEY_IMAGES,
            buildImagesJsonForWeb(canonicalImages, nativeR, webR),
        )
        syncObj.put(SYNC_KEY_NOT_SCORING, activity.scoreLabel)
        syncObj.put(SYNC_KEY_NO_REVISE, activity.revisionLabel)
        syncObj.put(SYNC_KEY_NOT_ONLY_SUBMIT, ZySpUtil.getIsSkipInfo())
        // Without a panel, templateRatings is still sent, as an empty array.
        val ratings = panel?.buildTemplateRatingsJsonForWeb() ?: JSONArray()
        syncObj.put(SYNC_KEY_TEMPLATE_RATINGS, ratings)
        // peerPublic is omitted when it is null, not sent as false.
        activity.peerPublic?.let { syncObj.put(SYNC_KEY_PEER_PUBLIC, it) }
        return JSONObject().apply {
            put(JSON_KEY_TYPE, TYPE_ANNOTATION_BACK)
            put(JSON_KEY_APPRAISE_SYNC, syncObj)
        }
    }

    /**
     * 将 SYNC `images` 中的路径转为可回传 H5 的路径。
     *
     * @see HomeworkCommentDirSync
     */
    private fun buildImagesJsonForWeb(paths: List<String>, nativeRoot: String, webRoot: String?): JSONArray {
        val out = JSONArray()
        for (p in paths) {
            // Blank entries are dropped before and after the remap, so the array never contains
            // blank paths.
            if (p.isBlank()) continue
            var normalized = p
            if (!webRoot.isNullOrBlank() && nativeRoot.isNotBlank()) {
                normalized = HomeworkCommentDirSync.remapPathRoot(normalized, nativeRoot, webRoot)
            }
            if (normalized.isNotBlank()) {
                out.put(normalized)
            }
        }
        return out
    }

    /** 回传 H5 时的 `grade`：优先 grade，其次 evaluate_label2，可转整数时写整数；均为空或 "-" 时为 -1。 */
    private fun putGradeForReturnSyncJson(activity: CheckHomeWorkActivity, to: JSONObject) {
        // For example, grade " 5 " gives 5 as an int. Grade "-" with evaluate_label2 "A" gives
        // "A". "3.5" fails toIntOrNull and is sent as the string "3.5".
        val t = activity.grade?.trim().orEmpty()
        if (t.isNotEmpty() && t != "-") {
            t.toIntOrNull()?.let { to.put(SYNC_KEY_GRADE, it) } ?: to.put(SYNC_KEY_GRADE, t)
            return
        }
        val l2 = activity.evaluate_label2?.trim().orEmpty()
        if (l2.isNotEmpty() && l2 != "-") {
            l2.toIntOrNull()?.let { to.put(SYNC_KEY_GRADE, it) } ?: to.put(SYNC_KEY_GRADE, l2)
            return
        }
        to.put(SYNC_KEY_GRADE, -1)
    }

    /**
     * 在 [payload] 中按需写入 `showMarkWrongQuestion`：仅当 [requestedFromWeb] 非 null 时写入当前展示态。
     *
     * @param panelOpen 当前错题/标记区是否展开
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun putShowMarkWrongQuestionIfRequested(payload: JSONObject, requestedFromWeb: Boolean?, panelOpen: Boolean) {
        // The value written is the current panel state, not the value that was requested.
        if (requestedFromWeb == null) return
        payload.put(JSON_KEY_SHOW_MARK_WRONG_QUESTION, panelOpen)
    }

    /**
     * 把 `peerPublic` 合并进回传 `payload` 的 appraiseSync：有则 put，无则不动；缺少 appraiseSync 时新建（并补 type）。
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun putPeerPublicIfPresent(payload: JSONObject, peerPublic: Boolean?) {
        if (peerPublic == null) return
        // An existing appraiseSync is reused. When one is created, type is added only if absent,
        // so a type already present is kept.
        val sync = payload.optJSONObject(JSON_KEY_APPRAISE_SYNC)
            ?: JSONObject().also {
                payload.put(JSON_KEY_APPRAISE_SYNC, it)
                if (!payload.has(JSON_KEY_TYPE)) {
                    payload.put(JSON_KEY_TYPE, TYPE_ANNOTATION_BACK)
                }
            }
        sync.put(SYNC_KEY_PEER_PUBLIC, peerPublic)
        YXTLog.i(TAG, "pigaiCb peerPublic=$peerPublic")
    }
}
