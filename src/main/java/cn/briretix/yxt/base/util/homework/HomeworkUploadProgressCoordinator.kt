/*
 * Tracks one homework upload session and feeds the loading dialog its current/total text.
 * prepareFromSaveDraft and prepareFromSubmitEditor record the homework root and an expected total.
 * onVideoUploadStart and onPackageUploadPrepare open the session, count videos and package files,
 * and register this object with UploadToOssManager. updateDisplayProgress then turns per-file
 * callbacks into dialog updates against the shared sessionTotalCount. Disk-based estimates can
 * only raise that total, while counts treated as authoritative replace it. dismiss or an upload
 * failure clears all state and unbinds the listener.
 */
package cn.briretix.yxt.base.util.homework

import android.content.Context

import cn.briretix.yxt.base.util.BaseUtil
import cn.briretix.yxt.commonui.dialog.loading.CustomLoadingDialog
import cn.briretix.yxt.http.util.oss.UploadBatchProgress
import cn.briretix.yxt.http.util.oss.UploadSessionListener
import cn.briretix.yxt.http.util.oss.UploadToOssManager
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.ProgressLogThrottler
import cn.briretix.yxt.util.logger.YXTLog

import java.io.File

import kotlin.math.max
import kotlin.math.min

import org.json.JSONArray
import org.json.JSONObject

/**
 * 完成作业主链路上传进度协调。
 */
object HomeworkUploadProgressCoordinator : UploadSessionListener {

    private const val TAG = "HomeworkUploadProgress"
    /**
     * Position in the uploadVideo params JSON array of the options object that carries totalCount
     * and autoGenFileInfo.
     */
    private const val UPLOAD_VIDEO_PROGRESS_META_INDEX = 2
    private const val UPLOAD_VIDEO_TOTAL_COUNT_KEY = "totalCount"
    private const val UPLOAD_VIDEO_AUTO_GEN_FILE_INFO_KEY = "autoGenFileInfo"

    /**
     * Becomes true on the first onVideoUploadStart or onPackageUploadPrepare and stays true until
     * dismiss; the estimate and refresh paths branch on it.
     */
    @JvmStatic
    var isActive: Boolean = false
        private set

    /** 为 true 时展示上传 Loading 进度 */
    @JvmStatic
    var isLoadingUiEnabled: Boolean = false
        private set

    /** 开启 Loading 展示并确保弹窗可见 */
    @JvmStatic
    fun enableLoadingUi(context: Context?) {
        // The flag is set first because ensureLoadingVisible returns without showing anything
        // while it is false.
        isLoadingUiEnabled = true
        ensureLoadingVisible(context)
    }

    /**
     * 关闭 Loading 展示，仅隐藏弹窗 UI，不结束上传会话。
     */
    @JvmStatic
    fun disableLoadingUi() {
        if (!isLoadingUiEnabled) return
        isLoadingUiEnabled = false
        // Only the dialog is hidden; counters, root path and the session listener stay, so
        // progress tracking continues.
        ZySendToOSSUtil.hideUploadLoadingUiOnly()
    }

    /**
     * Raised only in onPackageUploadPrepare, to the larger of itself and videoStartedCount.
     */
    private var videoTotalCount = 0
    /**
     * Incremented once per onVideoUploadStart and used as the 1-based index of the video being
     * uploaded.
     */
    private var videoStartedCount = 0
    /**
     * Package files found on disk at package-prepare time, excluding implicit upload files.
     */
    private var packageFileCount = 0
    /** 本次上传会话总数（视频 + 包体） */
    private var sessionTotalCount = 0
    /** 主进度条展示总数 */
    private var displayTotalUploadCount = 0
    /** 目录扫描得到的包体文件数，用于总数兜底 */
    private var directoryPackageUploadCount = 0
    private var homeworkRootPath: String? = null
    /**
     * Limits how often per-file progress is logged; reset by dismiss so a new session logs from
     * scratch.
     */
    private val uploadProgressLogThrottler = ProgressLogThrottler()

    /**
     * 保存草稿链路初始化路径信息（不开启 Loading）。
     */
    @JvmStatic
    fun prepareFromSaveDraft(context: Context?, folderPath: String?, infoPlistJson: String?) {
        // Without a context or folder the root cannot be resolved, so nothing is recorded.
        if (context == null || folderPath.isNullOrEmpty()) {
            return
        }
        homeworkRootPath = BaseUtil.getHomeworkFolderPath(context, folderPath)
        YXTLog.i(
            TAG,
            "prepareFromSaveDraft root=$homeworkRootPath"
        )
        // Estimates run only before a session starts; once active, the live upload paths own the
        // total.
        if (!isActive) {
            tryApplyDirectoryUploadEstimate(homeworkRootPath, videoStartedCount)
        }
    }

    /**
     * 完成作业提交编辑器时：finishEditorParams 不在白名单则关闭 Loading；
     * 否则开启 Loading，并按上传队列 / info.plist 确定上传总数。
     */
    @JvmStatic
    @JvmOverloads
    fun prepareFromSubmitEditor(
        context: Context?,
        folderPath: String?,
        infoPlistJson: String?,
        finishEditorParams: String? = null,
        resolvedHomeworkRoot: String? = null
    ) {
        if (context == null || folderPath.isNullOrEmpty()) {
            return
        }
        // When the params are rejected by the policy, any visible loading UI is hidden, but the
        // session itself is left running.
        if (!HomeworkUploadLoadingPolicy.isEnabled(finishEditorParams)) {
            YXTLog.i(TAG, "prepareFromSubmitEditor skip loading, params not in whitelist")
            if (isLoadingUiEnabled) {
                disableLoadingUi()
            }
            return
        }
        enableLoadingUi(context)
        // A non-empty root supplied by the caller wins over deriving one from folderPath.
        val rootPath = resolvedHomeworkRoot?.takeIf { it.isNotEmpty() }
            ?: BaseUtil.getHomeworkFolderPath(context, folderPath)
        homeworkRootPath = rootPath
        val total = resolveExpectedSessionTotal(rootPath, infoPlistJson, videoStartedCount)
        if (total > 0) {
            // diskFileCount and plistCount feed only the log line, for comparing the sources with
            // the chosen total.
            val diskFileCount = homeworkRootPath?.let {
                UploadToOssManager.listHomeworkUploadFilePathsReadOnly(it).count { path ->
                    !HomeworkUploadFileCounter.isImplicitUploadFilePath(path)
                }
            } ?: 0
            val plistCount = HomeworkUploadFileCounter.countDisplaySessionTotal(infoPlistJson, videoStartedCount)
            // Authoritative: the total is replaced even if it is lower than the current estimate.
            val changed = setAuthoritativeSessionTotal(total)
            YXTLog.i(
                TAG,
                "prepareFromSubmitEditor total=$total plist=$plistCount disk=$diskFileCount " +
                    "video=$videoStartedCount root=$homeworkRootPath"
            )
            if (changed) {
                refreshCurrentUploadProgressIfNeeded()
            }
        } else {
            // With no usable total, falls back to the directory estimate, which can only raise the
            // total.
            tryApplyDirectoryUploadEstimate(homeworkRootPath, videoStartedCount)
        }
    }

    /**
     * 视频上传起点。
     */
    @JvmStatic
    @JvmOverloads
    fun onVideoUploadStart(context: Context?, videoFilePath: String, h5ExpectedTotal: Int = 0): UploadBatchProgress {
        val videoFileName = File(videoFilePath).name
        // The first call opens a session and clears the per-session counters. sessionTotalCount,
        // displayTotalUploadCount and directoryPackageUploadCount are kept, so totals set by
        // earlier prepare calls survive.
        if (!isActive) {
            isActive = true
            videoTotalCount = 0
            videoStartedCount = 0
            packageFileCount = 0
            // 不重置 isLoadingUiEnabled
            bindSessionListener()
            // The root comes from the video path or a draft scan; failing both, a root from an
            // earlier prepare call is kept.
            homeworkRootPath = resolveHomeworkRoot(context, videoFilePath)
                ?: homeworkRootPath?.takeIf { it.isNotEmpty() }
        } else {
            val resolvedRoot = resolveHomeworkRoot(context, videoFilePath)
            // Later videos only fill the root when none is known yet, so a session never switches
            // folders mid-way.
            if (resolvedRoot != null && homeworkRootPath.isNullOrEmpty()) {
                homeworkRootPath = resolvedRoot
            }
        }
        videoStartedCount++

        if (h5ExpectedTotal > 0) {
            // A positive total from the page replaces any estimate outright.
            setAuthoritativeSessionTotal(h5ExpectedTotal)
            YXTLog.i(TAG, "采用 H5 totalCount=$h5ExpectedTotal 作为预展示上传总数")
        } else {
            tryApplyDirectoryUploadEstimate(homeworkRootPath, videoStartedCount)
        }

        // Runs after the total is settled so the log inside reports the new total.
        maybeEnableProvisionalLoading(context)

        val displayTotal = getDisplayTotalCount()

        if (isLoadingUiEnabled && displayTotal > 0) {
            YXTLog.i(
                TAG,
                "开始上传: $videoFileName ($videoStartedCount/$displayTotal)"
            )
        } else if (displayTotal > 0) {
            YXTLog.i(
                TAG,
                "开始上传(无Loading): $videoFileName ($videoStartedCount/$displayTotal)"
            )
        } else {
            YXTLog.i(
                TAG,
                "开始上传(无Loading): $videoFileName (总数待定，等待 finishEditor)"
            )
        }

        if (isLoadingUiEnabled && displayTotal > 0) {
            CustomLoadingDialog.updateUploadProgress(
                min(videoStartedCount, displayTotal),
                displayTotal,
                0
            )
        }

        // The index is clamped to the total: a third video with total 2 reports 2/2. With an
        // unknown total (0) the third video reports 3/3.
        return if (displayTotal > 0) {
            UploadBatchProgress(min(videoStartedCount, displayTotal), displayTotal)
        } else {
            UploadBatchProgress(videoStartedCount, videoStartedCount)
        }
    }

    /**
     * 解析 uploadVideo params[2].autoGenFileInfo，缺省为 true。
     */
    @JvmStatic
    fun parseAutoGenFileInfoFromUploadVideoParams(params: String?): Boolean {
        // Missing params, a missing options object, a missing or null key, an unsupported value
        // type and unparsable JSON all yield true.
        if (params.isNullOrEmpty()) return true
        return try {
            val array = JSONArray(params)
            val options = array.optJSONObject(UPLOAD_VIDEO_PROGRESS_META_INDEX) ?: return true
            if (!options.has(UPLOAD_VIDEO_AUTO_GEN_FILE_INFO_KEY) || options.isNull(UPLOAD_VIDEO_AUTO_GEN_FILE_INFO_KEY)) {
                true
            } else {
                // Numbers count as true unless zero: [a, b, {"autoGenFileInfo":0}] gives false.
                when (val value = options.opt(UPLOAD_VIDEO_AUTO_GEN_FILE_INFO_KEY)) {
                    is Boolean -> value
                    is Number -> value.toInt() != 0
                    else -> true
                }
            }
        } catch (_: Exception) {
            true
        }
    }

    /**
     * 解析 uploadVideo 参数 params[2].totalCount。
     */
    @JvmStatic
    fun parseH5ExpectedTotalFromUploadVideoParams(params: String?): Int {
        if (params.isNullOrEmpty()) return 0
        return try {
            val array = JSONArray(params)
            val options = array.optJSONObject(UPLOAD_VIDEO_PROGRESS_META_INDEX) ?: return 0
            // A missing key or a missing options object gives 0, which onVideoUploadStart treats
            // as "no total from the page".
            options.optInt(UPLOAD_VIDEO_TOTAL_COUNT_KEY, 0)
        } catch (_: Exception) {
            0
        }
    }

    /**
     * 包体文件上传前：补齐本次总文件数。
     */
    @JvmStatic
    fun onPackageUploadPrepare(context: Context?, homeworkRootPath: String) {
        // Passes 0 for both expected counts, so the fallback total for an empty folder with no
        // videos is 1.
        onPackageUploadPrepare(context, homeworkRootPath, expectedTotalFiles = 0, expectedContentFiles = 0)
    }

    /**
     * @param expectedTotalFiles 既无包体文件也无视频时使用的兜底总数
     * @param expectedContentFiles 当前未使用
     */
    @JvmStatic
    @JvmOverloads
    fun onPackageUploadPrepare(
        context: Context?,
        homeworkRootPath: String,
        expectedTotalFiles: Int,
        expectedContentFiles: Int = 0
    ) {
        // Opening the session here does not reset the video counters, so videos started before
        // packages still count.
        if (!isActive) {
            isActive = true
            // 不重置 isLoadingUiEnabled
            bindSessionListener()
        }
        if (isLoadingUiEnabled) {
            ensureLoadingVisible(context)
        }
        this.homeworkRootPath = homeworkRootPath
        // The folder is recounted on every call, so packageFileCount reflects the files present at
        // this moment.
        val diskFileCount = UploadToOssManager.listHomeworkUploadFilePathsReadOnly(homeworkRootPath)
            .count { !HomeworkUploadFileCounter.isImplicitUploadFilePath(it) }
        packageFileCount = diskFileCount
        videoTotalCount = max(videoTotalCount, videoStartedCount)

        // Example: 2 videos started and 5 package files give 7. With no videos and no files,
        // expectedTotalFiles is used if positive, otherwise 1.
        val resolvedSessionTotal = if (packageFileCount > 0 || videoStartedCount > 0) {
            max(videoStartedCount + packageFileCount, 1)
        } else {
            expectedTotalFiles.takeIf { it > 0 } ?: 1
        }

        // Real counts replace the total. The fallback is only merged, so it never lowers an
        // earlier, larger estimate.
        val changed = if (packageFileCount > 0 || videoStartedCount > 0) {
            setAuthoritativeSessionTotal(resolvedSessionTotal)
        } else {
            mergeSessionTotal(resolvedSessionTotal)
        }
        if (changed) {
            refreshCurrentUploadProgressIfNeeded()
        }
    }

    /**
     * 上传过程中的进度回调，更新 Loading 进度文字。
     */
    @JvmStatic
    fun updateDisplayProgress(fileName: String?, currentIndex: Int, totalCount: Int, fileProgress: Int) {
        // Does nothing unless loading UI is enabled.
        if (!isLoadingUiEnabled) {
            return
        }
        // Implicit files do not count toward current/total; the dialog shows a generic
        // uploading-data state instead.
        if (HomeworkUploadFileCounter.isImplicitUploadFileName(fileName)) {
            YXTLog.i(TAG, "隐式文件上传中: $fileName")
            CustomLoadingDialog.showUploadingData()
            return
        }
        if (!isActive) {
            // Outside a session, the caller's own index and total are shown unchanged.
            CustomLoadingDialog.updateUploadProgress(currentIndex, totalCount, fileProgress)
            return
        }
        val displayTotal = getDisplayTotalCount()
        // A total of 0 means it is still unknown, so a submitting state is shown instead of a
        // fraction.
        if (displayTotal <= 0) {
            YXTLog.i(TAG, "上传进度 (总数待定) 文件: $fileName")
            CustomLoadingDialog.showSubmitting()
            return
        }
        // The index is clamped so the dialog never shows more done than the total, e.g. 6 of 5
        // becomes 5/5.
        val displayIndex = min(currentIndex, displayTotal)
        // The throttler gets the file percentage and whether it has reached 100.
        if (uploadProgressLogThrottler.shouldLog(fileProgress, fileProgress >= 100)) {
            YXTLog.i(TAG, "上传进度 $displayIndex/$displayTotal 文件: $fileName")
        }
        CustomLoadingDialog.updateUploadProgress(
            displayIndex,
            displayTotal,
            fileProgress
        )
    }

    @JvmStatic
    fun getVideoTotalCount(): Int = videoTotalCount

    @JvmStatic
    fun getVideoStartedCount(): Int = videoStartedCount

    @JvmStatic
    fun getPackageProgressIndexOffset(): Int {
        // Package indices continue after the videos: with 2 videos started, the first package file
        // is numbered from 2.
        return if (videoStartedCount > 0) videoStartedCount else videoTotalCount
    }

    @JvmStatic
    fun getTotalCount(): Int {
        if (sessionTotalCount > 0) {
            return sessionTotalCount
        }
        // Without a session total, falls back to videos plus package files, and never returns less
        // than 1.
        return (videoTotalCount + packageFileCount).takeIf { it > 0 } ?: 1
    }

    /** 主进度条展示用总数 */
    @JvmStatic
    fun getDisplayTotalCount(): Int {
        // Unlike getTotalCount, this can return 0, which callers read as "total not known yet".
        return if (sessionTotalCount > 0) {
            sessionTotalCount
        } else {
            displayTotalUploadCount
        }
    }

    /** 包体文件进度阶段覆盖总数 */
    @JvmStatic
    fun getPackageProgressTotalOverride(): Int {
        val displayTotal = getDisplayTotalCount()
        if (displayTotal > 0) {
            return displayTotal
        }
        if (directoryPackageUploadCount > 0) {
            // Directory count plus videos: 4 package files and 1 video give 5.
            return directoryPackageUploadCount + max(videoStartedCount, videoTotalCount)
        }
        return getTotalCount()
    }

    override fun onUploadFailed() {
        // Any failed upload ends the whole session and hides the dialog.
        dismiss()
    }

    @JvmStatic
    fun dismiss() {
        isActive = false
        isLoadingUiEnabled = false
        videoTotalCount = 0
        videoStartedCount = 0
        packageFileCount = 0
        sessionTotalCount = 0
        displayTotalUploadCount = 0
        directoryPackageUploadCount = 0
        homeworkRootPath = null
        uploadProgressLogThrottler.reset()
        // Unbinding here pairs with bindSessionListener, so failure callbacks stop once the
        // session is over.
        UploadToOssManager.uploadSessionListener = null
        ZySendToOSSUtil.dismissUploadLoading()
    }

    private fun bindSessionListener() {
        UploadToOssManager.uploadSessionListener = this
    }

    private fun ensureLoadingVisible(context: Context?) {
        if (!isLoadingUiEnabled) {
            return
        }
        if (context == null) {
            return
        }
        // The progress listener is set up every time; the dialog is shown only if it is not
        // already showing, which avoids stacking dialogs.
        ZySendToOSSUtil.setupUploadProgressListener()
        if (!CustomLoadingDialog.isShowing()) {
            CustomLoadingDialog.show(context)
        }
    }

    /**
     * Loading 未开启时，对作业提交场景（非编辑单插视频）提前开启 Loading。
     */
    private fun maybeEnableProvisionalLoading(context: Context?) {
        // Never reopens the loading UI once it is on, and needs a known root to classify the
        // scene.
        if (isLoadingUiEnabled) return
        val rootPath = homeworkRootPath
        if (rootPath.isNullOrEmpty()) return
        if (isEditingSingleVideoInsert(rootPath)) {
            YXTLog.i(TAG, "maybeEnableProvisionalLoading 编辑插视频，跳过预展示 Loading root=$rootPath")
            return
        }
        // Either policy check is enough to treat the upload as a homework submission.
        val isNewSubmitScene = HomeworkUploadLoadingPolicy.shouldEnableProvisionalLoading(rootPath) ||
            HomeworkUploadLoadingPolicy.shouldEnableProvisionalLoadingInHomeworkFolder(rootPath)
        if (!isNewSubmitScene) {
            YXTLog.i(TAG, "maybeEnableProvisionalLoading 非作业提交场景，跳过预展示 Loading root=$rootPath")
            return
        }
        YXTLog.i(
            TAG,
            "maybeEnableProvisionalLoading 作业提交预展示 Loading (started=$videoStartedCount, total=${
                getDisplayTotalCount()
            })"
        )
        enableLoadingUi(context)
    }

    /** 至多一个视频且目录下无 info.plist / draftInfo / cmds / rcmds 文件时视为编辑态单插视频 */
    private fun isEditingSingleVideoInsert(rootPath: String): Boolean {
        // More than one started video, or more than one native video target in the folder, rules
        // out a single insert.
        if (videoStartedCount > 1) return false
        if (HomeworkUploadFileCounter.countNativeVideoUploadTargetsFromHomeworkRoot(rootPath) > 1) {
            return false
        }
        // Any draft metadata or a non-empty cmds/rcmds folder marks a full homework rather than a
        // lone inserted video.
        if (File(rootPath, "info.plist").isFile) return false
        if (File(rootPath, "draftInfo").isFile) return false
        if (hasHomeworkSubdirFiles(rootPath, "cmds")) return false
        if (hasHomeworkSubdirFiles(rootPath, "rcmds")) return false
        return true
    }

    private fun hasHomeworkSubdirFiles(rootPath: String, subdir: String): Boolean {
        val dir = File(rootPath, subdir)
        if (!dir.isDirectory) return false
        // An unreadable directory (null listing) counts as having no files.
        val children = dir.listFiles() ?: return false
        return children.any { it.isFile }
    }

    /**
     * 按目录扫描预估上传总数，只增不减。
     */
    private fun tryApplyDirectoryUploadEstimate(rootPath: String?, videoCountAfterStart: Int): Boolean {
        if (rootPath.isNullOrEmpty()) return false
        val metaNativeVideoCount =
            HomeworkUploadFileCounter.countNativeVideoUploadTargetsFromHomeworkRoot(rootPath)
        val packageFiles = UploadToOssManager.listHomeworkUploadFilePathsReadOnly(rootPath)
            .count { !HomeworkUploadFileCounter.isImplicitUploadFilePath(it) }
        when {
            // The directory count only grows: a larger disk count replaces it, and a smaller one
            // is ignored.
            packageFiles > directoryPackageUploadCount -> {
                directoryPackageUploadCount = packageFiles
            }
            // When nothing has been counted yet, the package targets listed in the homework
            // metadata are used instead, and the directory is scanned and logged.
            directoryPackageUploadCount <= 0 -> {
                val metaCount =
                    HomeworkUploadFileCounter.countPackageUploadTargetsFromHomeworkRoot(rootPath)
                if (metaCount > 0) {
                    if (directoryPackageUploadCount <= 0) {
                        HomeworkUploadDirectoryScanner.scanAndLog(rootPath)
                    }
                    directoryPackageUploadCount = metaCount
                }
            }
        }
        val video = videoCountAfterStart
        // The resolved total is preferred. If it is 0, the sum is used instead: 3 directory files
        // and 1 video give 4.
        val total = resolveExpectedSessionTotal(rootPath, null, video)
            .takeIf { it > 0 } ?: (directoryPackageUploadCount + video)
        if (total <= 0) {
            return false
        }
        YXTLog.i(
            TAG,
            "目录扫描预估总数=$total (包体=$directoryPackageUploadCount, disk包体=$packageFiles, video=$video, " +
                "metaVideo=$metaNativeVideoCount, started=$videoCountAfterStart)"
        )
        // Merged, so a smaller estimate than the current total is dropped and false is returned.
        return mergeSessionTotal(total)
    }

    /**
     * 完成作业阶段分母：以实际上传队列条数为准；info.plist 仅作兜底。
     */
    private fun resolveExpectedSessionTotal(
        rootPath: String?,
        infoPlistJson: String?,
        nativeVideoCount: Int
    ): Int {
        // Precedence: files queued on disk, then package targets from metadata, then the
        // info.plist count, then the videos alone. Example: 3 disk files plus 2 videos give 5.
        var diskUploadCount = 0
        if (rootPath != null) {
            diskUploadCount = UploadToOssManager.listHomeworkUploadFilePathsReadOnly(rootPath)
                .count { !HomeworkUploadFileCounter.isImplicitUploadFilePath(it) }
        }
        if (diskUploadCount > 0) {
            return diskUploadCount + nativeVideoCount
        }
        if (!rootPath.isNullOrEmpty()) {
            val metaTargets =
                HomeworkUploadFileCounter.countPackageUploadTargetsFromHomeworkRoot(rootPath)
            if (metaTargets > 0) {
                return metaTargets + nativeVideoCount
            }
        }
        if (!infoPlistJson.isNullOrEmpty()) {
            return HomeworkUploadFileCounter.countDisplaySessionTotal(infoPlistJson, nativeVideoCount)
        }
        // With no other source, the total is the number of videos, or 0 when there are none.
        return when {
            nativeVideoCount > 0 -> nativeVideoCount
            else -> 0
        }
    }

    private fun mergeSessionTotal(total: Int): Boolean {
        // Only raises: with a total of 5, merging 4 or 5 returns false and changes nothing.
        if (total <= sessionTotalCount) {
            return false
        }
        sessionTotalCount = total
        displayTotalUploadCount = total
        return true
    }

    /**
     * Replaces the total in either direction, but ignores non-positive values and returns false
     * when the value is unchanged, so callers skip a redundant refresh.
     */
    private fun setAuthoritativeSessionTotal(total: Int): Boolean {
        if (total <= 0) {
            return false
        }
        if (total == sessionTotalCount) {
            return false
        }
        sessionTotalCount = total
        displayTotalUploadCount = total
        return true
    }

    private fun refreshCurrentUploadProgressIfNeeded() {
        if (!isActive || !isLoadingUiEnabled) {
            return
        }
        val total = getDisplayTotalCount()
        if (total <= 0) {
            return
        }
        // The current index is the video offset, capped at the total: 3 videos with total 2 show
        // 2/2.
        val current = getPackageProgressIndexOffset().coerceAtLeast(videoStartedCount).coerceAtMost(total)
        YXTLog.i(TAG, "刷新上传总数: $current/$total")
        CustomLoadingDialog.updateUploadProgress(current, total, 0)
    }

    private fun resolveHomeworkRoot(context: Context?, videoFilePath: String): String? {
        // Backslashes are normalized so Windows-style separators still match the markers.
        val normalized = videoFilePath.replace('\\', '/')
        val homeworkIdx = normalized.indexOf("/homework")
        if (homeworkIdx >= 0) {
            val afterHomework = homeworkIdx + "/homework".length
            val videoMarker = normalized.indexOf("/video", afterHomework)
            // A "/video" segment must come after "/homework" with at least one character between:
            // "/a/homework/x/video/v.mp4" gives "/a/homework/x".
            if (videoMarker > afterHomework) {
                return normalized.substring(0, videoMarker)
            }
        }

        if (context == null) {
            return null
        }
        val videoFileName = File(videoFilePath).name
        return findHomeworkRootForGlobalVideo(context, videoFileName)
    }

    private fun findHomeworkRootForGlobalVideo(context: Context, videoFileName: String): String? {
        if (videoFileName.isEmpty()) {
            return null
        }
        // Fallback for videos stored outside a homework folder: each homework folder is searched
        // for a reference to the file name.
        val homeworkRoot = File(FileUtils.getLocalInsertedPath(context, "/homework"))
        if (!homeworkRoot.isDirectory) {
            return null
        }
        val children = homeworkRoot.listFiles() ?: return null
        for (child in children) {
            if (!child.isDirectory) {
                continue
            }
            val draftInfo = File(child, "draftInfo")
            // The whole draftInfo text is read and matched as a plain substring of the file name,
            // so any folder mentioning it matches.
            if (draftInfo.isFile && draftInfo.readText().contains(videoFileName)) {
                return child.absolutePath
            }
            // Resolves to the "video" subfolder; a folder matches when that subfolder holds a file
            // with the same name.
            val videoDir = File(child, "/video".removePrefix("/"))
            if (videoDir.isDirectory && videoDir.list()?.contains(videoFileName) == true) {
                return child.absolutePath
            }
        }
        return null
    }
}
