package cn.briretix.yxt.base.util.homework

import cn.briretix.yxt.http.util.oss.UploadToOssManager
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File

/**
 * 作业目录上传扫描 Helper。
 *
 * 只读枚举磁盘文件，计算实际上传队列并输出诊断日志，
 * 不做迁移、不删除、不修改队列。
 */
object HomeworkUploadDirectoryScanner {

    private const val TAG = "HomeworkDirScan"

    /**
     * One file found either on disk or in the upload queue; relativePath uses forward slashes, and
     * size is read from disk when the entry is built.
     */
    data class FileEntry(
        val absolutePath: String,
        val relativePath: String,
        val size: Long
    )

    /**
     * trialDisplayTotal is the package queue size plus the video count taken from disk, not from
     * the queue; for example, 5 queued non-video files and 3 files on disk under video/ give 8.
     */
    data class ScanResult(
        val rootPath: String,
        val diskFiles: List<FileEntry>,
        val fullUploadQueue: List<FileEntry>,
        val packageUploadQueue: List<FileEntry>,
        val excluded: List<ExcludedEntry>,
        val packageUploadTotal: Int,
        val videoSubdirCount: Int,
        val draftInfoExists: Boolean,
        val trialDisplayTotal: Int
    )

    /**
     * Pairs an on-disk file missing from the upload queue with the first matching reason from
     * buildExcludedList.
     */
    data class ExcludedEntry(
        val file: FileEntry,
        val reason: String
    )

    @JvmStatic
    fun scanAndLog(homeworkRootPath: String?): ScanResult {
        val result = scan(homeworkRootPath)
        logScanResult(result)
        return result
    }

    @JvmStatic
    fun scan(homeworkRootPath: String?): ScanResult {
        if (homeworkRootPath.isNullOrEmpty()) {
            return emptyResult("")
        }
        val rootDir = File(homeworkRootPath)
        if (!rootDir.isDirectory) {
            YXTLog.w(TAG, "scan 跳过，目录不存在: $homeworkRootPath")
            return emptyResult(homeworkRootPath)
        }

        val diskFiles = collectDiskFiles(rootDir)
        // The queue comes from the upload manager's read-only listing, separate from the disk
        // walk, so the two can differ and buildExcludedList reports the difference.
        val fullUploadPaths = UploadToOssManager.listHomeworkUploadFilePathsReadOnly(homeworkRootPath)
        val fullUploadQueue = fullUploadPaths.map { path ->
            toFileEntry(path, rootDir)
        }

        // The package queue is the full queue minus anything whose path relative to the root is
        // video or starts with video/.
        val packageUploadQueue = fullUploadQueue.filter { entry ->
            !isUnderVideoDir(entry.absolutePath, homeworkRootPath)
        }
        // video/ 下的文件按磁盘实际存在的数量统计
        val videoSubdirCount = diskFiles.count { entry ->
            isUnderVideoDir(entry.absolutePath, homeworkRootPath)
        }

        // Matching only turns backslashes into slashes, so two spellings of one file that differ
        // in any other way do not match.
        val uploadPathSet = fullUploadPaths.map { normalizePath(it) }.toSet()
        val excluded = buildExcludedList(diskFiles, uploadPathSet, homeworkRootPath)

        // Only a regular file counts, so a directory named draftInfo gives false.
        val draftInfoExists = File(rootDir, "draftInfo").isFile

        return ScanResult(
            rootPath = homeworkRootPath,
            diskFiles = diskFiles,
            fullUploadQueue = fullUploadQueue,
            packageUploadQueue = packageUploadQueue,
            excluded = excluded,
            packageUploadTotal = packageUploadQueue.size,
            videoSubdirCount = videoSubdirCount,
            draftInfoExists = draftInfoExists,
            trialDisplayTotal = packageUploadQueue.size + videoSubdirCount
        )
    }

    private fun emptyResult(rootPath: String) = ScanResult(
        rootPath = rootPath,
        diskFiles = emptyList(),
        fullUploadQueue = emptyList(),
        packageUploadQueue = emptyList(),
        excluded = emptyList(),
        packageUploadTotal = 0,
        videoSubdirCount = 0,
        draftInfoExists = false,
        trialDisplayTotal = 0
    )

    private fun collectDiskFiles(root: File): List<FileEntry> {
        val result = mutableListOf<FileEntry>()
        collectDiskFilesRecursive(root, root, result)
        // Sorting by relative path makes the log order stable whatever order listFiles returns.
        return result.sortedBy { it.relativePath }
    }

    private fun collectDiskFilesRecursive(root: File, current: File, out: MutableList<FileEntry>) {
        if (current.isDirectory) {
            // listFiles returns null for a directory it cannot read, and that subtree is then
            // skipped without any message.
            current.listFiles()?.forEach { child ->
                collectDiskFilesRecursive(root, child, out)
            }
        } else if (current.isFile) {
            out.add(toFileEntry(current.absolutePath, root))
        }
    }

    private fun toFileEntry(absolutePath: String, root: File): FileEntry {
        val rootNorm = normalizePath(root.absolutePath)
        val absNorm = normalizePath(absolutePath)
        // Example: root /data/hw and path /data/hw/zip/a.png give zip/a.png; a path outside the
        // root falls back to its bare file name.
        val relative = if (absNorm.startsWith(rootNorm)) {
            absNorm.removePrefix(rootNorm).removePrefix("/")
        } else {
            File(absolutePath).name
        }
        // File.length gives 0 for a file that does not exist, so a queued path that is missing on
        // disk shows 0B.
        val size = File(absolutePath).length()
        return FileEntry(
            absolutePath = absolutePath,
            relativePath = relative,
            size = size
        )
    }

    private fun buildExcludedList(
        diskFiles: List<FileEntry>,
        uploadPathSet: Set<String>,
        rootPath: String
    ): List<ExcludedEntry> {
        val result = mutableListOf<ExcludedEntry>()
        for (diskFile in diskFiles) {
            val absNorm = normalizePath(diskFile.absolutePath)
            if (uploadPathSet.contains(absNorm)) {
                continue
            }
            // Checks run in order and the first match wins, so root-level info.plist always gets
            // the plist reason.
            val reason = when {
                diskFile.relativePath == "info.plist" ->
                    "源文件，由 gzip 打包为 zip/info.plist 后上传"
                isZipDirPath(diskFile.relativePath) ->
                    "zip 临时目录残留，不在上传队列"
                isUnderVideoDir(diskFile.absolutePath, rootPath) ->
                    "video 子目录，通常由 uploadVideo 单独上传"
                else ->
                    "磁盘存在但不在上传队列，待确认是否过滤"
            }
            result.add(ExcludedEntry(file = diskFile, reason = reason))
        }
        return result
    }

    private fun isUnderVideoDir(absolutePath: String, rootPath: String): Boolean {
        val relative = toRelativePath(absolutePath, rootPath)
        // The slash keeps a sibling such as videos/a from counting, while an entry named exactly
        // video still counts.
        return relative.startsWith("video/") || relative == "video"
    }

    private fun isZipDirPath(relativePath: String): Boolean {
        return relativePath.startsWith("zip/") || relativePath == "zip"
    }

    private fun toRelativePath(absolutePath: String, rootPath: String): String {
        // The root's trailing slash is dropped so /data/hw/ and /data/hw give the same relative
        // paths.
        val rootNorm = normalizePath(rootPath).removeSuffix("/")
        val absNorm = normalizePath(absolutePath)
        return if (absNorm.startsWith(rootNorm)) {
            absNorm.removePrefix(rootNorm).removePrefix("/")
        } else {
            File(absolutePath).name
        }
    }

    private fun normalizePath(path: String): String {
        // Only separators change: no case folding, no resolving of "..", and no symlink handling.
        return path.replace('\\', '/')
    }

    private fun logScanResult(result: ScanResult) {
        // Sections appear in this order: disk, full queue, package queue, excluded, then the
        // counters.
        YXTLog.i(TAG, "========== 作业目录上传扫描 ==========")
        YXTLog.i(TAG, "根目录: ${result.rootPath}")
        YXTLog.i(TAG, "磁盘文件共 ${result.diskFiles.size} 个:")
        result.diskFiles.forEach { entry ->
            YXTLog.i(TAG, "  [磁盘] ${entry.relativePath} (${entry.size}B)")
        }
        YXTLog.i(TAG, "实际上传队列(含 plist)共 ${result.fullUploadQueue.size} 个:")
        result.fullUploadQueue.forEach { entry ->
            val type = if (isUnderVideoDir(entry.absolutePath, result.rootPath)) {
                "video子目录"
            } else {
                "包体"
            }
            YXTLog.i(TAG, "  [上传-$type] ${entry.relativePath} (${entry.size}B)")
        }
        YXTLog.i(TAG, "包体上传队列(不含 video/)共 ${result.packageUploadTotal} 个:")
        result.packageUploadQueue.forEach { entry ->
            YXTLog.i(TAG, "  [包体] ${entry.relativePath} (${entry.size}B)")
        }
        // When nothing is excluded, a single "none" line replaces the candidate list.
        if (result.excluded.isNotEmpty()) {
            YXTLog.i(TAG, "未进入上传队列 / 建议过滤候选共 ${result.excluded.size} 个:")
            result.excluded.forEach { candidate ->
                YXTLog.i(TAG, "  [过滤候选] ${candidate.file.relativePath} -> ${candidate.reason}")
            }
        } else {
            YXTLog.i(TAG, "未进入上传队列的文件: 无")
        }
        YXTLog.i(TAG, "video/ 子目录文件数: ${result.videoSubdirCount}")
        YXTLog.i(TAG, "draftInfo 存在: ${result.draftInfoExists}")
        YXTLog.i(TAG, "试用展示总数(包体含 plist + video/): ${result.trialDisplayTotal}")
        YXTLog.i(TAG, "========================================")
    }
}
