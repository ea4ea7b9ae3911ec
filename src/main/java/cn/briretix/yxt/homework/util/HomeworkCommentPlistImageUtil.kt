/*
 * Rewrites commentInfo.currentImage in a plist JSON string so that each image entry becomes a
 * [folder, file] pair. currentImage holds JSON array text inside a string, so it is parsed,
 * normalized and written back as a string. If parsing fails, the error is logged and the input is
 * returned unchanged. Without commentInfo or a non-blank currentImage, the input is also returned
 * untouched.
 */
package cn.briretix.yxt.homework.util

import cn.briretix.yxt.util.logger.YXTLog
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 统一 plist 中评语的 currentImage 格式。
 */
object HomeworkCommentPlistImageUtil {

    private const val TAG = "HomeworkCommentPlistImageUtil"

    /**
     * 若 plist 中存在非空 currentImage，覆盖为 [文件夹名, 文件名] 数组格式；无图或无法解析时原样返回。
     */
    @JvmStatic
    fun normalizeCommentImagesInPlistJson(plistJson: String?): String {
        if (plistJson.isNullOrBlank()) {
            // Null becomes "". A blank non-null string is returned as it is.
            return plistJson ?: ""
        }
        return try {
            val root = JSONObject(plistJson)
            val commentInfo = root.optJSONObject("commentInfo") ?: return plistJson
            val currentImageStr = commentInfo.optString("currentImage")
            if (currentImageStr.isNullOrBlank()) {
                return plistJson
            }
            // If currentImage is not JSON array text, this throws and the catch returns the
            // original string.
            val images = JSONArray(currentImageStr)
            val normalized = normalizeCurrentImageArray(images)
            // The value is stored back as a string, the same encoding it was read in.
            commentInfo.put("currentImage", normalized.toString())
            root.put("commentInfo", commentInfo)
            root.toString()
        } catch (e: Exception) {
            YXTLog.e(TAG, "normalizeCommentImagesInPlistJson: $e")
            plistJson
        }
    }

    private fun normalizeCurrentImageArray(images: JSONArray): JSONArray {
        val out = JSONArray()
        // Entries that yield no file name are dropped, so the output can be shorter than the
        // input.
        for (index in 0 until images.length()) {
            val entry = images.opt(index) ?: continue
            val fileName = resolveFileName(entry) ?: continue
            if (fileName.isEmpty()) {
                continue
            }
            // The folder is the file name without its last extension: "abc.png" gives ["abc",
            // "abc.png"]. A name with no dot uses itself as the folder.
            val folderName = fileName.substringBeforeLast(".", fileName)
            val pair = JSONArray()
            pair.put(folderName)
            pair.put(fileName)
            out.put(pair)
        }
        return out
    }

    /**
     * A string entry gives its last path segment. An array gives the name from element 1 if it has
     * more than one element, else from element 0, so ["abc", "/x/abc.png"] gives "abc.png". A
     * missing element reads as "", its name is empty, and null is returned.
     */
    private fun resolveFileName(entry: Any): String? {
        return when (entry) {
            is String -> File(entry).name.takeIf { it.isNotEmpty() }
            is JSONArray -> {
                when {
                    entry.length() > 1 -> File(entry.optString(1)).name
                    entry.length() == 1 -> File(entry.optString(0)).name
                    else -> null
                }?.takeIf { it.isNotEmpty() }
            }
            else -> null
        }
    }
}
