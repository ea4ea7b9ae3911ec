/*
 * Builds the "comment" folder path under a homework root, resolves comment image references
 * against that root, copies the folder from one root to another, remaps paths between roots and
 * lists the images in the folder. Roots go through normalizeHomeworkRoot first, so "/hw/" and
 * "/hw" count as the same root. Blank inputs do not throw: they give "", false, the input path or
 * an empty list. commentDir supplies the folder path for syncing, listing and the fallback
 * branches.
 */
package cn.briretix.yxt.homework.util

import cn.briretix.yxt.base.homework.FileProcess
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File

/**
 * 作业评语目录与路径解析。
 */
object HomeworkCommentDirSync {

    private const val TAG = "HomeworkCommentDirSync"

    @JvmStatic
    fun commentDir(homeworkRoot: String?): String {
        // A blank root gives "". listCommentImagePaths then checks File(""), which is not a
        // directory, and returns an empty list.
        if (homeworkRoot.isNullOrBlank()) {
            return ""
        }
        // Only trailing platform separators are trimmed, and the suffix is joined with a literal
        // '/'. For example, "/data/hw/" becomes "/data/hw/comment".
        return "${homeworkRoot.trimEnd(File.separatorChar)}/comment"
    }

    /** 将源根目录下的评语目录复制到目标根目录。 */
    @JvmStatic
    fun syncCommentDir(fromHomeworkRoot: String?, toHomeworkRoot: String?): Boolean {
        if (fromHomeworkRoot.isNullOrBlank() || toHomeworkRoot.isNullOrBlank()) {
            return false
        }
        val from = normalizeHomeworkRoot(fromHomeworkRoot)
        val to = normalizeHomeworkRoot(toHomeworkRoot)
        // There is nothing to copy when both roots normalize to the same string.
        if (from == to) {
            return false
        }
        val sourceComment = File(commentDir(from))
        if (!sourceComment.isDirectory) {
            YXTLog.i(TAG, "syncCommentDir skip, source missing: $sourceComment")
            return false
        }
        val targetComment = commentDir(to)
        FileUtils.createFile(targetComment)
        FileProcess.copyDirectory(sourceComment.absolutePath, targetComment)
        YXTLog.i(TAG, "syncCommentDir $sourceComment -> $targetComment")
        return true
    }

    /**
     * 解析评语图片路径（兼容绝对路径与相对路径）。
     */
    @JvmStatic
    fun resolveCommentImagePath(reference: String?, homeworkRoot: String?): String {
        if (reference.isNullOrBlank()) {
            return ""
        }
        // An absolute reference is returned as is, whatever the root.
        if (reference.startsWith("/")) {
            return reference
        }
        if (homeworkRoot.isNullOrBlank()) {
            return reference
        }
        val root = normalizeHomeworkRoot(homeworkRoot)
        return when {
            // "comment/a.png" under root "/hw/" gives "/hw/comment/a.png". The substring keeps the
            // "/a.png" tail.
            reference.startsWith("comment/") ->
                "$root/comment${reference.substring("comment".length)}"
            // Any other relative path with a slash is taken as relative to the root, so
            // "img/a.png" gives "/hw/img/a.png". A bare name such as "a.png" falls to the else
            // branch and gives "/hw/comment/a.png".
            reference.contains("/") ->
                "$root/${reference.trimStart(File.separatorChar)}"
            else ->
                "${commentDir(root)}${File.separator}$reference"
        }
    }

    /**
     * 将路径从 [fromHomeworkRoot] 下的根目录重映射到 [toHomeworkRoot]。
     */
    @JvmStatic
    fun remapPathRoot(path: String?, fromHomeworkRoot: String?, toHomeworkRoot: String?): String {
        if (path.isNullOrBlank()) {
            return ""
        }
        if (fromHomeworkRoot.isNullOrBlank() || toHomeworkRoot.isNullOrBlank()) {
            return path
        }
        // Backslashes become '/' so that Windows-style and '/'-style roots and paths compare by
        // the same prefix.
        val from = normalizeHomeworkRoot(fromHomeworkRoot).replace('\\', '/')
        val to = normalizeHomeworkRoot(toHomeworkRoot).replace('\\', '/')
        if (from == to) {
            return path
        }
        val normalized = path.replace('\\', '/')
        // With path "/old/comment/x.png", from "/old" and to "/new", the result is
        // "/new/comment/x.png".
        if (normalized.startsWith(from)) {
            return to + normalized.substring(from.length)
        }
        // A path outside the source root is moved into the target comment folder by file name
        // alone, so "/tmp/x.png" gives "/new/comment/x.png".
        val fileName = File(path).name
        if (fileName.isNotEmpty()) {
            return "${commentDir(to)}${File.separator}$fileName"
        }
        return path
    }

    /** 列出评语图片绝对路径（按名称排序）。 */
    @JvmStatic
    fun listCommentImagePaths(homeworkRoot: String?): List<String> {
        val dir = File(commentDir(homeworkRoot))
        if (!dir.isDirectory) {
            return emptyList()
        }
        // If listFiles returns null, the result is an empty list. The absolute paths share one
        // directory, so sorting them sorts by file name.
        return dir.listFiles { file ->
            file.isFile && FileUtils.isImageFile(file.name)
        }?.map { it.absolutePath }?.sorted().orEmpty()
    }

    /**
     * Trims the platform separator and then '/'. On Android both are '/'.
     */
    private fun normalizeHomeworkRoot(root: String): String =
        root.trimEnd(File.separatorChar).trimEnd('/')
}
