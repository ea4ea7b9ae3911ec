/*
 * Counts the files a homework submission will upload. It reads the JS `finishEditor` parameter
 * array, where item 1 is the `info.plist` JSON, or already-read `info.plist` text, or a homework
 * root directory holding `draftInfo`, `info.plist`, a `video` folder and the upload list from
 * `UploadToOssManager`. Every content count goes through `parseCmdsArray` and
 * `extractReferencedLocalFileName`. A cmd counts when its type is in the package set and its first
 * data item is a bare file name that no remote provider serves. Totals then add
 * `nativeVideoUploadCount`, the two implicit files, or both. The object keeps no mutable state,
 * and parse errors give 0 or null instead of throwing.
 */
package cn.briretix.yxt.base.util.homework

import cn.briretix.yxt.http.util.oss.UploadToOssManager
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 作业加载/上传文件个数统计工具。
 *
 * [countDisplaySessionTotal] 与 [countSessionUploadTotal] 共用同一套内容文件计数规则。
 */
object HomeworkUploadFileCounter {

    private const val TAG = "HomeworkUploadFileCounter"
    private const val DRAFT_KEY_CMDS = "cmds"
    private const val DRAFT_KEY_RCMDS = "rcmds"
    private const val DRAFT_KEY_NATIVE_LOCAL_RESOURCE = "nativeLocalResource"
    private const val DRAFT_KEY_LOCAL_FILE_NAMES = "localFileNames"
    /** 隐式上传文件名 */
    const val IMPLICIT_FILE_INFO_PLIST = "info.plist"
    const val IMPLICIT_FILE_DRAFT_INFO = "draftInfo"

    /**
     * 隐式上传文件个数（info.plist / draftInfo）。
     */
    const val IMPLICIT_FILE_COUNT = 2

    private const val SOURCE_INFO_PLIST = "info.plist"
    /**
     * Each cmd is a JSON array whose item 1 is an integer type, so every loop skips cmds with
     * fewer than two items before reading the type.
     */
    private const val CMD_TYPE_INDEX = 1
    /** 数据数组中 provider 的位置 */
    private const val CMD_PROVIDER_INDEX = 3
    /** cmd 中数据数组的位置 */
    private const val CMD_DATA_INDEX = 4
    /** 远程资源，不算入本地上传文件 */
    private val REMOTE_RESOURCE_PROVIDERS = setOf(
        "teachingn",
        "ossvideo",
        "homework",
        "nmini_dev",
        "polyvideo"
    )
    /** 需按包内文件上传的 cmd 类型 */
    private val PACKAGE_UPLOAD_CMD_TYPES = setOf(201, 203, 209, 205)
    /** 视频 cmd 数据数组中 provider 的位置 */
    private const val VIDEO_PROVIDER_INDEX = 4

    /**
     * Bare file names referenced by `cmds` and by `rcmds`, kept apart. The backing `LinkedHashSet`
     * keeps first-seen order and drops repeated names within each list.
     */
    data class HomeworkLocalFileNameSets(
        val cmds: Set<String>,
        val rcmds: Set<String>
    )

    /**
     * 从 JS `finishEditor` 参数提取 `info.plist` JSON 内容（第 2 项）。
     */
    @JvmStatic
    fun extractPlistJsonFromFinishEditorParams(finishEditorParams: String?): String? {
        /**
         * Null input, empty input, an array shorter than two items and malformed JSON all return
         * null, so callers cannot tell a bad array from a missing plist.
         */
        if (finishEditorParams.isNullOrEmpty()) return null
        return try {
            val jsonArray = JSONArray(finishEditorParams)
            if (jsonArray.length() < 2) return null
            jsonArray.getString(1)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 从 JS `finishEditor` 参数提取会话上传总数。
     */
    @JvmStatic
    fun countSessionUploadTotalFromFinishEditorParams(
        finishEditorParams: String?,
        nativeVideoUploadCount: Int
    ): Int {
        // A null plist gives zero content files, so the result then rests on
        // `nativeVideoUploadCount` alone.
        return countSessionUploadTotal(
            extractPlistJsonFromFinishEditorParams(finishEditorParams),
            nativeVideoUploadCount
        )
    }

    /**
     * 从 JS `finishEditor` 参数预估上传文件数（内容文件 + 隐式文件）。
     */
    @JvmStatic
    fun countExpectedUploadFiles(finishEditorParams: String?): Int {
        if (finishEditorParams.isNullOrEmpty()) return 0
        return try {
            val jsonArray = JSONArray(finishEditorParams)
            if (jsonArray.length() < 2) return 0
            val plistJson = jsonArray.getString(1)
            val contentFiles = countContentOnlyFromPlistJson(plistJson)
            // The two implicit files are added only when content exists. For example, three
            // package cmds give 5, but zero cmds give 0, not 2.
            if (contentFiles > 0) {
                contentFiles + IMPLICIT_FILE_COUNT
            } else {
                0
            }
        } catch (e: Exception) {
            YXTLog.e(TAG, "countExpectedUploadFiles failed: $e")
            0
        }
    }

    /**
     * 仅统计内容文件数，不含 info.plist/draftInfo 等隐式文件。
     */
    @JvmStatic
    fun countContentFilesFromFinishEditorParams(finishEditorParams: String?): Int {
        if (finishEditorParams.isNullOrEmpty()) return 0
        return try {
            val jsonArray = JSONArray(finishEditorParams)
            if (jsonArray.length() < 2) return 0
            val plistJson = jsonArray.getString(1)
            // Same parsing as `countExpectedUploadFiles`, without adding `IMPLICIT_FILE_COUNT`.
            countContentOnlyFromPlistJson(plistJson)
        } catch (e: Exception) {
            YXTLog.e(TAG, "countContentFilesFromFinishEditorParams failed: $e")
            0
        }
    }

    /**
     * 从已读取的 `info.plist` JSON 预估上传文件数（内容文件 + 隐式文件）。
     */
    @JvmStatic
    fun countExpectedUploadFilesFromPlistContent(infoPlistJson: String?): Int {
        val contentFiles = countContentFilesFromPlistContent(infoPlistJson)
        return if (contentFiles > 0) {
            contentFiles + IMPLICIT_FILE_COUNT
        } else {
            0
        }
    }

    /**
     * 作业展示页会话进度上限：
     * 内容文件数 + `nativeVideoUploadCount`，不含隐式文件数。
     */
    @JvmStatic
    fun countDisplaySessionTotalFromFinishEditorParams(
        finishEditorParams: String?,
        nativeVideoUploadCount: Int
    ): Int {
        return countDisplaySessionTotal(
            extractPlistJsonFromFinishEditorParams(finishEditorParams),
            nativeVideoUploadCount
        )
    }

    /**
     * 作业展示页会话进度上限：
     * 内容文件数 + `nativeVideoUploadCount`，不含隐式文件数。
     */
    @JvmStatic
    fun countDisplaySessionTotal(
        infoPlistJson: String?,
        nativeVideoUploadCount: Int
    ): Int {
        val contentFiles = countContentFilesFromPlistContent(infoPlistJson)
        // Zero only when both parts are non-positive. For example, 0 content files and 2 native
        // videos give 2, and 3 content files and 1 video give 4.
        if (contentFiles <= 0 && nativeVideoUploadCount <= 0) return 0
        return contentFiles + nativeVideoUploadCount
    }

    /**
     * 会话上传总数：
     * 内容文件数 + `nativeVideoUploadCount` + `IMPLICIT_FILE_COUNT`。
     */
    @JvmStatic
    fun countSessionUploadTotal(
        infoPlistJson: String?,
        nativeVideoUploadCount: Int
    ): Int {
        val contentFiles = countContentFilesFromPlistContent(infoPlistJson)
        // For example, 3 content files and 1 native video give 3 + 1 + 2 = 6, while 0 and 0 give 0
        // with no implicit files added.
        if (contentFiles <= 0 && nativeVideoUploadCount <= 0) return 0
        return contentFiles + nativeVideoUploadCount + IMPLICIT_FILE_COUNT
    }

    /**
     * 从已读取的 `info.plist` JSON 统计内容文件数（不含 info.plist/draftInfo）。
     */
    @JvmStatic
    fun countContentFilesFromPlistContent(infoPlistJson: String?): Int {
        if (infoPlistJson.isNullOrEmpty()) return 0
        return countContentOnlyFromPlistJson(infoPlistJson)
    }

    /**
     * 从 `info.plist` 提取 cmds / rcmds 中实际引用的包内文件名。
     */
    @JvmStatic
    fun extractReferencedLocalFileNamesFromPlist(plistJson: String?): HomeworkLocalFileNameSets? {
        // Unlike the counting paths, this needs a top-level JSON object, so a bare cmd array fails
        // `JSONObject` and returns null. Missing `cmds` or `rcmds` keys give empty sets.
        if (plistJson.isNullOrEmpty()) return null
        return try {
            val jsonObject = JSONObject(plistJson)
            HomeworkLocalFileNameSets(
                cmds = extractLocalNamesFromCmdArray(jsonObject.optJSONArray(DRAFT_KEY_CMDS)),
                rcmds = extractLocalNamesFromCmdArray(jsonObject.optJSONArray(DRAFT_KEY_RCMDS))
            )
        } catch (e: Exception) {
            YXTLog.e(TAG, "extractReferencedLocalFileNamesFromPlist failed: $e")
            null
        }
    }

    /**
     * 从 `draftInfo.nativeLocalResource` 统计仍需上传的本地 mp4 目标。
     */
    @JvmStatic
    fun countNativeVideoUploadTargetsFromDraftInfo(rootPath: String): Int {
        if (rootPath.isEmpty()) return 0
        val draftFile = File(rootPath, IMPLICIT_FILE_DRAFT_INFO)
        if (!draftFile.isFile) return 0

        return try {
            // The whole `draftInfo` file is parsed, and a missing `nativeLocalResource` object
            // returns 0.
            val draftJson = JSONObject(draftFile.readText())
            val nativeLocalResource = draftJson.optJSONObject(DRAFT_KEY_NATIVE_LOCAL_RESOURCE)
                ?: return 0

            var videoTargetCount = 0
            val keys = nativeLocalResource.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (!key.endsWith(".mp4", ignoreCase = true)) continue
                val localValue = nativeLocalResource.optString(key)
                if (localValue.isEmpty()) continue
                // file:// 路径或 /insertedfiles/ 路径视为本地待上传文件
                if (localValue.startsWith("file://") || localValue.contains("/insertedfiles/")) {
                    videoTargetCount++
                }
            }
            videoTargetCount
        } catch (e: Exception) {
            YXTLog.e(TAG, "countNativeVideoUploadTargetsFromDraftInfo failed: $e")
            0
        }
    }

    /**
     * `draftInfo.localFileNames` 中 cmds 与 rcmds 的条目总数。
     */
    @JvmStatic
    fun countPackageContentFromDraftInfo(rootPath: String): Int {
        if (rootPath.isEmpty()) return 0
        val draftFile = File(rootPath, IMPLICIT_FILE_DRAFT_INFO)
        if (!draftFile.isFile) return 0
        return try {
            val draftJson = JSONObject(draftFile.readText())
            val localFileNames = draftJson.optJSONObject(DRAFT_KEY_LOCAL_FILE_NAMES) ?: return 0
            (localFileNames.optJSONArray(DRAFT_KEY_CMDS)?.length() ?: 0) +
                (localFileNames.optJSONArray(DRAFT_KEY_RCMDS)?.length() ?: 0)
        } catch (e: Exception) {
            YXTLog.e(TAG, "countPackageContentFromDraftInfo failed: $e")
            0
        }
    }

    /**
     * 上传目标总数：
     * 优先取上传文件列表中的非隐式文件数；
     * 其次取 draftInfo 中 cmds + rcmds localFileNames 数；
     * 最后取 info.plist 内容文件数。
     */
    @JvmStatic
    fun countPackageUploadTargetsFromHomeworkRoot(rootPath: String): Int {
        if (rootPath.isEmpty()) return 0
        val packageContentTotal = countPackageContentFromDraftInfo(rootPath)
        // A missing file or a read failure turns into 0 and never aborts the overall count.
        val infoPlistContentCount = File(rootPath, IMPLICIT_FILE_INFO_PLIST).let { plistFile ->
            if (!plistFile.isFile) {
                0
            } else {
                try {
                    countContentFilesFromPlistContent(plistFile.readText())
                } catch (_: Exception) {
                    0
                }
            }
        }
        // Only non-implicit paths count. Priority examples: 4 listed paths return 4; no paths and
        // a draft total of 3 return 3; both zero fall back to the plist count.
        val uploadFilePathCount = UploadToOssManager.listHomeworkUploadFilePathsReadOnly(rootPath)
            .count { !isImplicitUploadFilePath(it) }
        if (uploadFilePathCount > 0) return uploadFilePathCount
        return if (packageContentTotal > 0) packageContentTotal else infoPlistContentCount
    }

    /**
     * 统计原生视频上传目标数：取 draftInfo、info.plist 视频 cmd 与 video 目录 mp4 文件三者数量的最大值。
     */
    @JvmStatic
    fun countNativeVideoUploadTargetsFromHomeworkRoot(rootPath: String): Int {
        if (rootPath.isEmpty()) return 0

        val draftTargetCount = countNativeVideoUploadTargetsFromDraftInfo(rootPath)
        // A read or parse failure of `info.plist` gives 0 for this source.
        val nativeVideoCmdCount = File(rootPath, SOURCE_INFO_PLIST).let { plistFile ->
            if (!plistFile.isFile) 0
            else {
                try {
                    countNativeVideoCmdsFromPlistJson(plistFile.readText())
                } catch (_: Exception) {
                    0
                }
            }
        }
        // 按 video 目录中的 mp4 文件计数
        val videoFiles = File(rootPath, "video").listFiles()
        val videoDirectoryCount = videoFiles?.count {
            it.isFile && it.name.endsWith(".mp4", ignoreCase = true)
        } ?: 0
        // The three sources are not added together. For example, draft 1, plist cmds 2 and
        // directory 2 give 2.
        return maxOf(draftTargetCount, nativeVideoCmdCount, videoDirectoryCount)
    }

    /**
     * @param fileName 文件名
     */
    @JvmStatic
    fun isImplicitUploadFileName(fileName: String?): Boolean {
        // Exact, case-sensitive match on a bare name, so "Info.plist" or a full path gives false.
        // Paths go through `isImplicitUploadFilePath`.
        return !fileName.isNullOrEmpty() &&
            (fileName == IMPLICIT_FILE_INFO_PLIST ||
                fileName == IMPLICIT_FILE_DRAFT_INFO)
    }

    /**
     * @param filePath 完整本地文件路径。
     * 委托 [UploadToOssManager.isImplicitHomeworkUploadFile] 判断。
     */
    @JvmStatic
    fun isImplicitUploadFilePath(filePath: String): Boolean {
        return UploadToOssManager.isImplicitHomeworkUploadFile(filePath)
    }

    /**
     * Counts only the `cmds` list, never `rcmds`, and counts per cmd. Two package cmds naming the
     * same file count 2, whereas `extractLocalNamesFromCmdArray` would keep one name.
     */
    private fun countContentOnlyFromPlistJson(plistJson: String): Int {
        val cmds = parseCmdsArray(plistJson) ?: return 0

        var count = 0
        for (i in 0 until cmds.length()) {
            val cmdItem = cmds.optJSONArray(i)
            if (cmdItem == null || cmdItem.length() <= CMD_TYPE_INDEX) continue
            val type = cmdItem.optInt(CMD_TYPE_INDEX)
            if (type in PACKAGE_UPLOAD_CMD_TYPES && isNativePackageUploadCmd(cmdItem, type)) {
                count++
            }
        }
        return count
    }

    /**
     * Skips type 210 cmds, which `countNativeVideoCmdsFromPlistJson` counts separately. Any other
     * type with a bare local name is collected, not only the package types.
     */
    private fun extractLocalNamesFromCmdArray(cmdArray: JSONArray?): Set<String> {
        if (cmdArray == null || cmdArray.length() == 0) return emptySet()
        val fileNames = LinkedHashSet<String>(cmdArray.length())
        for (i in 0 until cmdArray.length()) {
            val cmdItem = cmdArray.optJSONArray(i)
            if (cmdItem == null || cmdItem.length() <= CMD_TYPE_INDEX) continue
            if (cmdItem.optInt(CMD_TYPE_INDEX) == 210) continue
            extractReferencedLocalFileName(cmdItem)?.let(fileNames::add)
        }
        return fileNames
    }

    private fun isNativePackageUploadCmd(
        cmdItem: JSONArray,
        type: Int
    ): Boolean {
        return extractReferencedLocalFileName(cmdItem) != null
    }

    /**
     * Data item 0 must be a non-empty name with no "/". For example, "a.png" passes, while
     * "dir/a.png" or a URL returns null. When the data array has at least four items, a provider
     * in `REMOTE_RESOURCE_PROVIDERS` at index 3 also returns null.
     */
    private fun extractReferencedLocalFileName(cmdItem: JSONArray): String? {
        val dataArray = cmdItem.optJSONArray(CMD_DATA_INDEX) ?: return null
        if (dataArray.length() == 0) return null
        val fileNameOrUrl = dataArray.optString(0)
        if (fileNameOrUrl.isEmpty()) return null
        if (fileNameOrUrl.contains("/")) return null
        if (dataArray.length() > CMD_PROVIDER_INDEX) {
            val provider = dataArray.optString(CMD_PROVIDER_INDEX)
            if (provider.isNotEmpty() && provider in REMOTE_RESOURCE_PROVIDERS) return null
        }
        return fileNameOrUrl
    }

    /**
     * Returns true only when the first data item starts with "/" or contains "/insertedfiles/".
     * Every other value returns false.
     */
    private fun isNativeVideoUploadCmd(cmdItem: JSONArray): Boolean {
        val dataArray = cmdItem.optJSONArray(CMD_DATA_INDEX) ?: return false
        if (dataArray.length() == 0) return false
        val videoPath = dataArray.optString(0)
        if (videoPath.isEmpty()) return false

        val isLocalFile =
            videoPath.startsWith("/") || videoPath.contains("/insertedfiles/")
        if (isLocalFile) return true

        if (dataArray.length() > VIDEO_PROVIDER_INDEX) {
            val provider = dataArray.optString(VIDEO_PROVIDER_INDEX)
            if (provider.isNotEmpty() && provider in REMOTE_RESOURCE_PROVIDERS) return false
        }
        return false
    }

    /**
     * Counts type 210 cmds in `cmds` whose first data item is a local path, as judged by
     * `isNativeVideoUploadCmd`.
     */
    private fun countNativeVideoCmdsFromPlistJson(plistJson: String): Int {
        val cmds = parseCmdsArray(plistJson) ?: return 0
        var count = 0
        for (i in 0 until cmds.length()) {
            val cmdItem = cmds.optJSONArray(i)
            if (cmdItem == null || cmdItem.length() <= CMD_TYPE_INDEX) continue
            if (cmdItem.optInt(CMD_TYPE_INDEX) == 210 && isNativeVideoUploadCmd(cmdItem)) {
                count++
            }
        }
        return count
    }

    /**
     * Accepts either an object with a `cmds` array or a bare top-level array. An object without
     * `cmds` yields null from `optJSONArray` and does not fall back to array parsing, so callers
     * count 0.
     */
    private fun parseCmdsArray(plistJson: String): JSONArray? {
        return try {
            JSONObject(plistJson).optJSONArray("cmds")
        } catch (_: Exception) {
            try {
                JSONArray(plistJson)
            } catch (_: Exception) {
                null
            }
        }
    }
}
