/*
 * Decides whether the loading overlay is shown after submit. The submit config comes either from
 * item 2 of the `finishEditor` parameter array or from the whole `draftInfo` file in a homework
 * root. Both paths end in `isSubmitConfigAllowed`, which approves the check-in record type or
 * classifies `requireUrl` by substring. The folder-based checks first reject any root whose last
 * name segment contains `freeResponse`.
 */
package cn.briretix.yxt.base.util.homework

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 点击提交后加载遮罩是否启用的判定策略。
 */
object HomeworkUploadLoadingPolicy {

    private const val QUIZ_FOLDER_MARKER = "freeResponse"

    /**
     * JS `finishEditor` 参数数组第 3 项为提交配置，据此判断是否启用加载遮罩。
     */
    @JvmStatic
    fun isEnabled(params: String?): Boolean {
        if (params.isNullOrEmpty()) return false
        val submitConfig = parseSubmitConfigFromFinishEditorParams(params) ?: return false
        return isSubmitConfigAllowed(submitConfig)
    }

    /**
     * 根据作业目录下 draftInfo 中的提交配置判断是否启用加载遮罩。
     */
    @JvmStatic
    fun shouldEnableProvisionalLoading(homeworkRootPath: String?): Boolean {
        if (homeworkRootPath.isNullOrEmpty()) return false
        // 文件夹名含 freeResponse 时不启用
        val rootName = File(homeworkRootPath).name
        // Only the last path segment is checked, case-insensitively. A parent folder named
        // freeResponse does not block this.
        if (rootName.contains(QUIZ_FOLDER_MARKER, ignoreCase = true)) return false

        val submitConfig = parseSubmitConfigFromHomeworkRoot(homeworkRootPath) ?: return false
        return isSubmitConfigAllowed(submitConfig)
    }

    /**
     * 判断当前文件夹类型是否属于作业。
     *
     * - 作业：文件夹名以 `hw` 结尾（忽略大小写）
     * - 文件夹名包含 `freeResponse` 时不属于作业
     */
    @JvmStatic
    fun shouldEnableProvisionalLoadingInHomeworkFolder(homeworkRootPath: String?): Boolean {
        if (homeworkRootPath.isNullOrEmpty()) return false
        val rootName = File(homeworkRootPath).name
        if (rootName.contains(QUIZ_FOLDER_MARKER, ignoreCase = true)) return false
        // For example, "math_HW" gives true, "hw_freeResponse" gives false and "hwmath" gives
        // false.
        return rootName.endsWith("hw", ignoreCase = true)
    }

    /**
     * - [ZySendToOSSUtil.isCheckInAssignFlow] 成立时直接放行；
     * - 否则按 `requireUrl` 所属的 zuoye 接口判断。
     */
    private fun isSubmitConfigAllowed(submitConfig: JSONObject): Boolean {
        // `recordType` is passed as an empty string when absent.
        if (ZySendToOSSUtil.isCheckInAssignFlow(submitConfig.optString("recordType"))) {
            return true
        }
        // A missing or empty `requireUrl` disables the overlay.
        val requireUrl = submitConfig.optString("requireUrl").takeIf { it.isNotEmpty() } ?: return false
        if (requireUrl.contains("yxt/servlet/questions/reviewCorrect")) {
            return false
        }
        // The `Add` URLs are tested first because "zuoye/pigaiAdd" also contains "zuoye/pigai",
        // which the else branch rejects. Otherwise the result is true only for URLs with neither
        // pigai form and one of the listed zuoye paths. For example, ".../zuoye/tijiao" gives
        // true, ".../zuoye/pigai" gives false and an unlisted URL gives false.
        return if (requireUrl.contains("zuoye/pigaiAdd") || requireUrl.contains("zuoye/zaipigaiAdd")) {
            true
        } else {
            !(requireUrl.contains("zuoye/pigai") ||
                requireUrl.contains("zuoye/zaipigai") ||
                !(requireUrl.contains("zuoye/luzhianswer") ||
                    requireUrl.contains("zuoye/dingzheng") ||
                    requireUrl.contains("zuoye/buzhi") ||
                    requireUrl.contains("zuoye/tijiao") ||
                    requireUrl.contains("zuoye/tijiaoByTeacher")))
        }
    }

    private fun parseSubmitConfigFromFinishEditorParams(finishEditorParams: String): JSONObject? {
        return try {
            val jsonArray = JSONArray(finishEditorParams)
            // Item 2 must be JSON object text. A shorter array or bad JSON returns null, which
            // disables the overlay.
            if (jsonArray.length() < 3) {
                null
            } else {
                JSONObject(jsonArray.getString(2))
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun parseSubmitConfigFromHomeworkRoot(homeworkRootPath: String): JSONObject? {
        // The top-level `draftInfo` object itself serves as the submit config, so `recordType` and
        // `requireUrl` are read from its root.
        val draftFile = File(homeworkRootPath, "draftInfo")
        if (!draftFile.isFile) return null
        return try {
            JSONObject(draftFile.readText())
        } catch (_: Exception) {
            null
        }
    }
}
