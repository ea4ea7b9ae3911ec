package cn.briretix.yxt.base.download

import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import androidx.core.content.FileProvider

import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil

import java.io.File
import java.nio.file.Files
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

/**
 * Holds no mutable state of its own. All state lives on disk, in MediaStore and in the SpUtil
 * migration flags, so each call re-derives its directories and re-runs the write probes.
 */
object MyDownloadFileStorage {

    private const val TAG = "MyDownloadFileStorage"
    /**
     * Highest numeric suffix tried by generateAvailableFileName before it falls back to a
     * millisecond timestamp suffix.
     */
    private const val MAX_DUPLICATE_NAME_INDEX = 999
    /**
     * Subfolder of cacheDir that holds in-progress downloads; the listing code never scans it.
     */
    private const val STAGING_DIR_NAME = "my_download_staging"
    private const val DUPLICATE_NAME_SUFFIX_SEPARATOR = "_"
    private const val FALLBACK_DIR_PREFIX = "user_"
    /**
     * Sanitized account folder names are cut to this many characters, after any reserved-name
     * suffix has been added.
     */
    private const val MAX_ACCOUNT_DIR_NAME_LENGTH = 64
    private const val DEFAULT_MIME_TYPE = "application/octet-stream"
    /**
     * Paths starting with this are MediaStore URIs from MyDownloadMediaStoreHelper rather than
     * file paths; delete, URI resolution, MIME lookup and media scanning all branch on it.
     */
    private const val CONTENT_URI_PREFIX = "content://"
    /**
     * Upper bound on how long notifyMediaScanner blocks the calling thread when asked to wait.
     */
    private const val EMPTY_LIST_MEDIA_SCAN_TIMEOUT_MS = 2000L
    /**
     * Probe file that the writability checks write and then delete; both scanners skip this name
     * so a leftover probe never shows up as a download.
     */
    private const val DIRECT_WRITE_TEST_FILE_NAME = ".my_download_write_test"
    /**
     * The leading separator lets it be appended straight after the app folder name; callers strip
     * it with removePrefix when they need a bare folder name.
     */
    private const val DOWNLOAD_SUB_DIR = "/下载资料"
    /**
     * Prefix of the SpUtil boolean key, followed by the numeric legacy user id, that records
     * whether migration finished for that user.
     */
    private const val MIGRATED_PREFIX = "my_download_migrated_"

    /** 下载时使用的临时文件路径（缓存目录），对用户不可见 */
    @JvmStatic
    fun getStagingDownloadPath(context: Context, fileName: String): String {
        // The file sits in the staging folder under the sanitized name, so the same fileName must
        // be passed to finalizeDownload later for it to be found.
        return getStagingFile(context, fileName).absolutePath
    }

    /**
     * 下载完成后写入公共存储（可写时直接复制，否则 MediaStore，最后回退私有目录）
     *
     * @return true 表示保存成功
     */
    @JvmStatic
    fun finalizeDownload(context: Context, fileName: String): Boolean {
        val stagingFile = getStagingFile(context, fileName)
        // A missing staging file means the download never wrote there, or it was already
        // finalized, because a successful finalize deletes it.
        if (!stagingFile.exists()) {
            YXTLog.e(TAG, "finalizeDownload: staging file not found, $fileName")
            return false
        }
        val saved = saveToPublicStorage(context, sanitizeFileName(fileName), stagingFile)
        // The staging copy is kept on failure, so a later call with the same name can retry
        // without downloading again.
        if (saved) {
            stagingFile.delete()
        }
        return saved
    }

    /**
     * 下载列表展示用目录（用户可读名称）
     */
    @JvmStatic
    fun getUserDirectory(context: Context): String {
        // With no logged-in user, the private root is returned instead of a per-account folder.
        val user = LoginRespUtil.getUser() ?: run {
            YXTLog.w(TAG, "getUserDirectory: user is null")
            return getLegacyRootDir(context).absolutePath
        }
        val accountDirName = resolveAccountDirName(user)
        // The first branch returns a MediaStore relative path such as
        // DIRECTORY_DOWNLOADS/<app><DOWNLOAD_SUB_DIR>/<account>/ rather than an absolute path; the
        // others return absolute directories. Below Q, useMediaStore is false and the write probe
        // alone decides. On Q and later, reaching the second branch means the probe inside
        // useMediaStore already passed, and it runs again here.
        return when {
            useMediaStore(context) -> buildRelativePath(context, accountDirName)
            canWriteToUserPublicDir(context, accountDirName) ->
                ensureUserPublicDir(context, accountDirName).absolutePath
            else -> {
                YXTLog.w(
                    TAG,
                    "Public storage unavailable, fallback to legacy dir. " +
                        "loginName: ${user.loginName}"
                )
                ensureLegacyUserDir(context, accountDirName).absolutePath
            }
        }
    }

    /** @deprecated 请使用 [getStagingDownloadPath] + [finalizeDownload] */
    @Deprecated("Use getStagingDownloadPath + finalizeDownload")
    @JvmStatic
    fun getFilePath(context: Context, fileName: String): String {
        // Returns the staging path, not the final location; the caller still needs
        // finalizeDownload to publish the file.
        return getStagingDownloadPath(context, fileName)
    }

    /** @deprecated 请使用 [getStagingDownloadPath] + [finalizeDownload] */
    @Deprecated("Use getStagingDownloadPath + finalizeDownload")
    @JvmStatic
    fun prepareDownloadFile(context: Context, fileName: String): File {
        // Same as getFilePath but returns a File; the staging folder is created if it is missing.
        return getStagingFile(context, fileName)
    }

    /**
     * 生成可用文件名，避免与已占用文件名冲突。
     *
     * 冲突时追加下划线序号，例如：文件_1.png
     *
     * @param reservedNames 同一批次中已占用的文件名；传入时会把本次生成的文件名加入集合
     */
    @JvmStatic
    fun generateAvailableFileName(
        context: Context,
        baseFileName: String,
        reservedNames: MutableSet<String>? = null
    ): String {
        // Sanitizing first means the occupancy check and the returned name both use the form that
        // will actually be stored.
        val sanitizedFileName = sanitizeFileName(baseFileName)
        // A free name is added to reservedNames so that later calls in the same batch treat it as
        // taken even before the file exists.
        if (!isNameOccupied(context, sanitizedFileName, reservedNames)) {
            reservedNames?.add(sanitizedFileName)
            return sanitizedFileName
        }
        // A dot at index 0 is not treated as an extension separator, so ".env" becomes ".env_1",
        // while "a.tar.gz" becomes "a.tar_1.gz".
        val dotIndex = sanitizedFileName.lastIndexOf('.')
        val nameWithoutExt = if (dotIndex > 0) {
            sanitizedFileName.substring(0, dotIndex)
        } else {
            sanitizedFileName
        }
        val ext = if (dotIndex > 0) sanitizedFileName.substring(dotIndex) else ""
        // Example: if "report.pdf" and "report_1.pdf" are both taken, the loop returns
        // "report_2.pdf". Each candidate calls isFileDownloaded, which lists directories and may
        // query MediaStore, so this loop can run up to 999 full lookups.
        for (index in 1..MAX_DUPLICATE_NAME_INDEX) {
            val candidateName =
                "$nameWithoutExt$DUPLICATE_NAME_SUFFIX_SEPARATOR$index$ext"
            if (!isNameOccupied(context, candidateName, reservedNames)) {
                reservedNames?.add(candidateName)
                return candidateName
            }
        }
        // Once all 999 suffixes are taken, the current time in milliseconds is used, giving
        // "report_<millis>.pdf"; this name is not checked for occupancy.
        val fallbackName =
            "$nameWithoutExt${DUPLICATE_NAME_SUFFIX_SEPARATOR}${System.currentTimeMillis()}$ext"
        reservedNames?.add(fallbackName)
        return fallbackName
    }

    private fun isNameOccupied(
        context: Context,
        fileName: String,
        reservedNames: MutableSet<String>?
    ): Boolean {
        // The batch set is checked first, so names handed out earlier in the batch count as taken
        // without touching the disk.
        if (reservedNames?.contains(fileName) == true) {
            return true
        }
        // For names that FileUtils.isImageFile accepts, isFileDownloaded always returns false, so
        // only reservedNames can make such a name occupied.
        return isFileDownloaded(context, fileName)
    }

    @JvmStatic
    fun isFileDownloaded(context: Context, fileName: String): Boolean {
        // Names that FileUtils.isImageFile accepts are never reported as downloaded, whatever is
        // on disk.
        if (FileUtils.isImageFile(fileName)) {
            return false
        }
        // With no logged-in user there is no account folder to look in, so the answer is false.
        val user = LoginRespUtil.getUser() ?: return false
        val targetName = sanitizeFileName(fileName)
        val accountDirName = resolveAccountDirName(user)
        // ensureUserPublicDir creates the public account folder as a side effect if it does not
        // exist yet.
        if (containsFileName(ensureUserPublicDir(context, accountDirName), targetName)) {
            return true
        }
        // On Q and later the file may exist only as a MediaStore entry: under the account name,
        // the numeric user id or the user_-prefixed id, each with or without the Downloads prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val pathCandidates = buildRelativePathCandidates(
                context,
                accountDirName,
                resolveLegacyUserId(user)
            )
            for (relativePath in pathCandidates) {
                if (MyDownloadMediaStoreHelper.exists(context, relativePath, targetName)) {
                    return true
                }
            }
        }
        // The private folders and the numeric-id public folder are searched last; the first match
        // ends the search.
        return getLegacySearchDirectories(
            context,
            accountDirName,
            resolveLegacyUserId(user)
        ).any { dirPath ->
            containsFileName(File(dirPath), targetName)
        }
    }

    @JvmStatic
    fun listDownloadFiles(context: Context): List<MyDownloadFileInfo> {
        // With no logged-in user the list is empty and nothing is scanned.
        val user = LoginRespUtil.getUser() ?: return emptyList()
        val accountDirName = resolveAccountDirName(user)
        val legacyUserId = resolveLegacyUserId(user)
        val result = mutableListOf<MyDownloadFileInfo>()
        // Shared by every scan below: once a name has been added, later sources skip it, so the
        // earlier source wins.
        val existingNames = mutableSetOf<String>()

        // The public folder is scanned first, so a file present both there and in MediaStore
        // appears with its file path, not its content URI.
        scanDirectory(ensureUserPublicDir(context, accountDirName), existingNames, result)
        val publicDirCount = result.size
        appendMediaStoreFiles(context, accountDirName, legacyUserId, existingNames, result)

        YXTLog.i(
            TAG,
            "listDownloadFiles: publicDirCount=$publicDirCount, totalCount=${result.size}, " +
                "path=${ensureUserPublicDir(context, accountDirName).absolutePath}"
        )

        // The legacy folders come after MediaStore, so their copies are listed only when the name
        // is not already present.
        getLegacySearchDirectories(context, accountDirName, legacyUserId).forEach { dirPath ->
            scanDirectory(File(dirPath), existingNames, result)
        }

        // Recovery runs only when every normal source found nothing, because it may block on a
        // media scan.
        if (result.isEmpty()) {
            recoverEmptyDownloadFiles(context, accountDirName, legacyUserId, existingNames, result)
        }

        // Newest first; MediaStore entries and file entries are ordered together purely by
        // lastModified.
        return result.sortedByDescending { it.lastModified }
    }

    /** File API / MediaStore 均未命中时，通过 NIO 二次扫描并刷新媒体索引 */
    private fun recoverEmptyDownloadFiles(
        context: Context,
        accountDirName: String,
        legacyUserId: Int,
        existingNames: MutableSet<String>,
        result: MutableList<MyDownloadFileInfo>
    ) {
        // ensureUserPublicDir recreates the account folder if it has disappeared, so the scan
        // request further down has a real path.
        val publicDir = ensureUserPublicDir(context, accountDirName)
        YXTLog.w(
            TAG,
            "recoverEmptyDownloadFiles: start, accountDirName=$accountDirName, " +
                "path=${publicDir.absolutePath}"
        )

        // This is a second pass over the same folders with java.nio directory streams, for the
        // case where File.listFiles returned nothing.
        scanDirectoryViaNio(publicDir, existingNames, result)
        getLegacySearchDirectories(context, accountDirName, legacyUserId).forEach { dirPath ->
            scanDirectoryViaNio(File(dirPath), existingNames, result)
        }

        if (result.isNotEmpty()) {
            YXTLog.i(
                TAG,
                "recoverEmptyDownloadFiles: recovered via NIO list, count=${result.size}"
            )
            // Found files are handed to the media scanner without waiting, so they can appear in
            // MediaStore for later listings. Content URIs are dropped because the scanner needs
            // file paths.
            notifyMediaScanner(
                context,
                result.map { it.path }.filterNot { it.startsWith(CONTENT_URI_PREFIX) },
                waitForComplete = false
            )
            return
        }

        // Below Q this class has no MediaStore fallback, so recovery stops here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            YXTLog.w(TAG, "recoverEmptyDownloadFiles: still empty on pre-Q")
            return
        }

        // This scan blocks for up to EMPTY_LIST_MEDIA_SCAN_TIMEOUT_MS so that the MediaStore query
        // right after it can see newly indexed files.
        notifyMediaScanner(context, listOf(publicDir.absolutePath))
        appendMediaStoreFiles(context, accountDirName, legacyUserId, existingNames, result)
        if (result.isNotEmpty()) {
            YXTLog.i(
                TAG,
                "recoverEmptyDownloadFiles: recovered via MediaStore after scan, count=${result.size}"
            )
            return
        }

        // As a last resort, entries are taken from
        // MyDownloadMediaStoreHelper.queryDownloadsByOwnerPackage for the account folder and
        // DOWNLOAD_SUB_DIR without its leading slash.
        val subDir = DOWNLOAD_SUB_DIR.removePrefix("/")
        val packageQuery =
            MyDownloadMediaStoreHelper.queryDownloadsByOwnerPackage(context, accountDirName, subDir)
        packageQuery.forEach { info ->
            if (existingNames.add(info.name)) {
                result.add(info)
            }
        }
        // The numeric id and user_<id> folder names are also tried, skipping whichever equals
        // accountDirName. For example, with no login name and id 42 the account name is user_42,
        // so only "42" is queried here.
        listOf(
            legacyUserId.toString(),
            "$FALLBACK_DIR_PREFIX$legacyUserId"
        ).filter { it != accountDirName }.forEach { dirName ->
            MyDownloadMediaStoreHelper.queryDownloadsByOwnerPackage(
                context,
                dirName,
                subDir
            ).forEach { info ->
                if (existingNames.add(info.name)) {
                    result.add(info)
                }
            }
        }
        YXTLog.i(
            TAG,
            "recoverEmptyDownloadFiles: finished, count=${result.size}"
        )
    }

    @JvmStatic
    fun deleteDownloadFile(context: Context, path: String): Boolean {
        // A content URI is deleted through MediaStore. A plain path must point to an existing
        // regular file, so directories are never removed and a missing file gives false.
        return if (path.startsWith(CONTENT_URI_PREFIX)) {
            MyDownloadMediaStoreHelper.delete(context, path)
        } else {
            val file = File(path)
            file.exists() && file.isFile && file.delete()
        }
    }

    @JvmStatic
    fun resolveContentUri(context: Context, path: String): Uri {
        // Content URIs pass through unchanged. File paths go through FileProvider with the package
        // name plus ".fileprovider" as authority; this must match a provider the app declares
        // whose paths cover the file, or getUriForFile throws.
        return if (path.startsWith(CONTENT_URI_PREFIX)) {
            Uri.parse(path)
        } else {
            FileProvider.getUriForFile(
                context,
                context.applicationInfo.packageName + ".fileprovider",
                File(path)
            )
        }
    }

    @JvmStatic
    fun getMimeType(context: Context, path: String, fileName: String): String {
        // For MediaStore entries the resolver's type wins; a null or blank type falls back to the
        // name-based lookup.
        if (path.startsWith(CONTENT_URI_PREFIX)) {
            val contentType = context.contentResolver.getType(Uri.parse(path))
            if (!contentType.isNullOrBlank()) {
                return contentType
            }
        }
        return resolveMimeTypeFromName(path, fileName)
    }

    private fun resolveMimeTypeFromName(path: String, fileName: String): String {
        // For a real file the path is tried first and then the display name, so an entry whose
        // path has no usable extension can still be typed by fileName.
        if (!path.startsWith(CONTENT_URI_PREFIX)) {
            FileUtils.getMimeType(File(path))?.takeIf { it.isNotBlank() }?.let {
                return it
            }
        }
        FileUtils.getMimeType(File(fileName))?.takeIf { it.isNotBlank() }?.let {
            return it
        }
        return DEFAULT_MIME_TYPE
    }

    /**
     * 登录后在后台线程迁移历史文件
     */
    @JvmStatic
    fun scheduleLegacyMigration(context: Context) {
        // Each call starts a new thread. The application context is passed so that the thread does
        // not keep the caller's Activity alive.
        YXTLog.i(TAG, "scheduleLegacyMigration: enqueue after login, sdk=${Build.VERSION.SDK_INT}")
        Thread(
            {
                try {
                    YXTLog.i(TAG, "scheduleLegacyMigration: running on background thread")
                    migrateAllLegacyFilesIfNeeded(context.applicationContext)
                    YXTLog.i(TAG, "scheduleLegacyMigration: finished")
                } catch (e: Exception) {
                    YXTLog.e(TAG, "scheduleLegacyMigration: failed, $e")
                }
            },
            "MyDownloadMigrate"
        ).start()
    }

    /**
     * 迁移当前登录用户的旧版下载资料
     */
    @JvmStatic
    fun migrateAllLegacyFilesIfNeeded(context: Context) {
        // Migration is done per user, so with no logged-in user there is nothing to migrate.
        val user = LoginRespUtil.getUser()
        if (user == null) {
            YXTLog.w(TAG, "migrateAllLegacyFilesIfNeeded: user is null, skip migration")
            return
        }
        val accountDirName = resolveAccountDirName(user)
        YXTLog.i(
            TAG,
            "migrateAllLegacyFilesIfNeeded: userId=${resolveLegacyUserId(user)}, " +
                "loginName=${user.loginName}, loginname=${user.loginname}, " +
                "accountDirName=$accountDirName"
        )
        // The migrated flag is keyed by the numeric id from resolveLegacyUserId, while files move
        // into the folder named after the login name.
        migrateLegacyFilesIfNeeded(
            context = context,
            userId = resolveLegacyUserId(user),
            accountDirName = accountDirName
        )
    }

    @JvmStatic
    fun getLegacyRootDir(context: Context): File {
        // This is private internal storage: filesDir plus DOWNLOAD_SUB_DIR without its leading
        // slash. The per-account folders sit below it.
        val rootPath = DOWNLOAD_SUB_DIR.removePrefix("/")
        return File(context.filesDir, rootPath)
    }

    @JvmStatic
    fun sanitizeAccountDirName(loginName: String?, userId: Int): String {
        // A blank or null login name falls back to user_<userId>, for example user_42.
        if (loginName.isNullOrBlank()) {
            return FALLBACK_DIR_PREFIX + userId
        }
        // Each invalid character or space becomes "_". Surrounding blanks and dots are then
        // trimmed and runs of underscores collapse. For example, "john doe." becomes "john_doe"
        // and "a  b" becomes "a_b".
        val sanitized = INVALID_DIR_CHAR_PATTERN
            .matcher(loginName.trim())
            .replaceAll("_")
            .trim()
            .trim('.')
            .trim()
            .replace(Regex("_+"), "_")
        // A name made only of dots or blanks, such as "...", ends up empty here and also falls
        // back to user_<userId>.
        if (sanitized.isEmpty() || sanitized == "." || sanitized == "..") {
            return FALLBACK_DIR_PREFIX + userId
        }
        // Reserved device names are compared case-insensitively and get a trailing underscore, so
        // "con" becomes "con_".
        val candidate = if (WINDOWS_RESERVED_DIR_NAMES.contains(sanitized.uppercase(Locale.ROOT))) {
            "$sanitized${DUPLICATE_NAME_SUFFIX_SEPARATOR}"
        } else {
            sanitized
        }
        // Truncation happens last, so two long login names that share their first 64 characters
        // map to the same folder.
        return if (candidate.length > MAX_ACCOUNT_DIR_NAME_LENGTH) {
            candidate.substring(0, MAX_ACCOUNT_DIR_NAME_LENGTH)
        } else {
            candidate
        }
    }

    /**
     * 迁移旧目录中的文件到公共目录（Download/应用名/下载资料/账号名）及 MediaStore，并记录迁移标记
     */
    @JvmStatic
    fun migrateLegacyFilesIfNeeded(context: Context, userId: Int, accountDirName: String) {
        // The SpUtil key combines MIGRATED_PREFIX with the numeric userId, so each user has an
        // independent flag.
        val migrateFlagKey = "$MIGRATED_PREFIX$userId"
        // The target folder is created up front so the counts below describe an existing, possibly
        // empty, directory.
        val newDir = ensureUserPublicDir(context, accountDirName)
        // Only folders that exist, differ from the target and still contain files are returned, so
        // an empty list means nothing is left to move.
        val legacyDirs = collectLegacySourceDirs(context, userId, accountDirName)
        val existingFileCount = countFilesInDir(newDir)
        val mediaStoreFileCount = countMediaStoreFiles(context, accountDirName, userId)
        val alreadyMigrated = SpUtil.getBoolean(migrateFlagKey, false)

        YXTLog.i(
            TAG,
            "migrateLegacyFilesIfNeeded: userId=$userId, accountDirName=$accountDirName, " +
                "alreadyMigrated=$alreadyMigrated, " +
                "targetFileCount=$existingFileCount, mediaStoreFileCount=$mediaStoreFileCount, " +
                "legacySourceCount=${legacyDirs.size}, targetDir=${newDir.absolutePath}, " +
                "legacySources=${legacyDirs.map { it.absolutePath }}"
        )

        // The early exit needs all three conditions: the flag is set, the target already has
        // files, and no legacy folder with files remains.
        if (alreadyMigrated &&
            existingFileCount > 0 &&
            legacyDirs.isEmpty()
        ) {
            YXTLog.i(TAG, "migrateLegacyFilesIfNeeded: already completed, skip")
            return
        }

        // Below Q this requires mounted storage where the account folder or the public root
        // accepts a probe write. On Q and later, mounted storage is enough, because MediaStore can
        // still be used.
        if (!isPublicStorageAvailable(context, accountDirName)) {
            YXTLog.w(
                TAG,
                "migrateLegacyFilesIfNeeded: public storage unavailable, skip migration for user: $userId"
            )
            return
        }

        // A set flag with an empty target means the earlier result no longer holds, so the flag is
        // cleared before retrying.
        if (existingFileCount == 0 && alreadyMigrated) {
            YXTLog.w(TAG, "migrateLegacyFilesIfNeeded: public dir empty, reset migrated flag for retry")
            SpUtil.saveBooleanApply(migrateFlagKey, false)
        }

        val canWriteDirectly = canWriteToUserPublicDir(context, accountDirName)
        val useMediaStore = useMediaStore(context)
        YXTLog.i(
            TAG,
            "migrateLegacyFilesIfNeeded: start migration, useMediaStore=$useMediaStore, " +
                "canWritePublicDir=$canWriteDirectly, sdk=${Build.VERSION.SDK_INT}"
        )

        // The direct copy runs first; migrateDirFiles deletes each source once the target copy is
        // at least as large.
        if (canWriteDirectly) {
            legacyDirs.forEach { legacyDir ->
                migrateDirFiles(legacyDir, newDir)
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Legacy folders are collected again because the direct copy may have emptied or
            // removed some of them; whatever remains is pushed into MediaStore.
            collectLegacySourceDirs(context, userId, accountDirName).forEach { legacyDir ->
                migrateDirFilesToMediaStore(context, legacyDir, accountDirName, userId)
            }
            // When the public folder is writable, MediaStore entries are also copied into it, so
            // files that exist only in MediaStore appear there as plain files.
            if (canWriteDirectly) {
                syncMediaStoreDownloadsToPublicDir(context, accountDirName, userId)
            }
        }

        val finalExistingFileCount = countFilesInDir(newDir)
        val legacyDirsAfterMigration = collectLegacySourceDirs(context, userId, accountDirName)
        YXTLog.i(
            TAG,
            "migrateLegacyFilesIfNeeded: finalTargetCount=$finalExistingFileCount, " +
                "remainingLegacy=${legacyDirsAfterMigration.size}"
        )

        val finalMediaStoreCount = countMediaStoreFiles(context, accountDirName, userId)
        // The flag becomes true when the target has files and no legacy source remains, or when
        // nothing exists anywhere, or when files exist only in MediaStore and the folder cannot be
        // written directly. Otherwise it becomes false so the next login runs migration again. For
        // example, one legacy file that failed to copy keeps its folder listed, which selects the
        // last branch.
        when {
            finalExistingFileCount > 0 && legacyDirsAfterMigration.isEmpty() -> {
                SpUtil.saveBooleanApply(migrateFlagKey, true)
                YXTLog.i(
                    TAG,
                    "migrateLegacyFilesIfNeeded: migration completed, marked migrated for user: $userId"
                )
            }
            finalExistingFileCount == 0 &&
                legacyDirsAfterMigration.isEmpty() &&
                finalMediaStoreCount == 0 -> {
                SpUtil.saveBooleanApply(migrateFlagKey, true)
                YXTLog.i(
                    TAG,
                    "migrateLegacyFilesIfNeeded: no files to migrate, marked migrated for user: $userId"
                )
            }
            finalExistingFileCount == 0 &&
                legacyDirsAfterMigration.isEmpty() &&
                finalMediaStoreCount > 0 &&
                !canWriteDirectly -> {
                SpUtil.saveBooleanApply(migrateFlagKey, true)
                YXTLog.i(
                    TAG,
                    "migrateLegacyFilesIfNeeded: MediaStore only, marked migrated for user: $userId"
                )
            }
            else -> {
                SpUtil.saveBooleanApply(migrateFlagKey, false)
                YXTLog.w(
                    TAG,
                    "migrateLegacyFilesIfNeeded: migration incomplete, will retry on next login"
                )
            }
        }
    }

    private fun collectLegacySourceDirs(
        context: Context,
        userId: Int,
        accountDirName: String
    ): List<File> {
        // Used to drop any candidate that is the migration target itself.
        val targetPath = ensureUserPublicDir(context, accountDirName).absolutePath
        // The candidates cover the private and public folders named by numeric id and by account
        // name.
        val candidates = buildList {
            add(getLegacyUserDirByUserId(context, userId))
            add(getPublicUserDirByAccountName(context, userId.toString()))
            add(getLegacyUserDirByAccountName(context, accountDirName))
            add(getPublicUserDirByAccountName(context, accountDirName))
        }
        val seen = mutableSetOf<String>()
        // seen.add runs last, so a path is recorded only after it passes the other checks. When
        // the account name equals the id, for example "42", the shared folder is kept once.
        return candidates.filter { dir ->
            dir.exists() && dir.isDirectory &&
                dir.absolutePath != targetPath &&
                countFilesInDir(dir) > 0 &&
                seen.add(dir.absolutePath)
        }
    }

    private fun countMediaStoreFiles(
        context: Context,
        accountDirName: String,
        legacyUserId: Int
    ): Int {
        // MediaStore is not consulted below Q, so the count there is 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0
        }
        val relativePaths = buildRelativePathCandidates(context, accountDirName, legacyUserId)
        val byCandidate = MyDownloadMediaStoreHelper.queryDownloads(context, relativePaths).size
        // The account-folder query is used only when the candidate paths found nothing; the two
        // counts are never added together.
        if (byCandidate > 0) {
            return byCandidate
        }
        val subDir = DOWNLOAD_SUB_DIR.removePrefix("/")
        return MyDownloadMediaStoreHelper.queryDownloadsByAccountDir(context, accountDirName, subDir).size
    }

    private fun countFilesInDir(dir: File): Int {
        if (!dir.exists() || !dir.isDirectory) {
            return 0
        }
        // Only top-level regular files count; a null listing, for example without read access,
        // counts as 0.
        return dir.listFiles()?.count { it.isFile } ?: 0
    }

    private fun getStagingFile(context: Context, fileName: String): File {
        // The folder is created on demand under cacheDir, which is app-private and needs no
        // storage permission.
        val stagingDir = File(context.cacheDir, STAGING_DIR_NAME)
        if (!stagingDir.exists()) {
            stagingDir.mkdirs()
        }
        return File(stagingDir, sanitizeFileName(fileName))
    }

    private fun saveToPublicStorage(context: Context, fileName: String, sourceFile: File): Boolean {
        // With no user this returns false, which leaves the staging file in place.
        val user = LoginRespUtil.getUser() ?: return false
        val accountDirName = resolveAccountDirName(user)
        val targetDir = ensureUserPublicDir(context, accountDirName)
        // ensureUserPublicDir only calls mkdirs, which fails when a regular file occupies the
        // folder path or one of its parents. deleteBlockingFile removes that file so the write
        // probe below can create the folder.
        if (!targetDir.isDirectory) {
            deleteBlockingFile(getPublicUserDirByAccountName(context, accountDirName))
        }
        // The probe calls ensureUserPublicDir again, which retries mkdirs after any blocker has
        // been removed.
        if (canWriteToUserPublicDir(context, accountDirName)) {
            val targetFile = File(ensureUserPublicDir(context, accountDirName), fileName)
            // overwrite = true, so a file with the same name already in the public folder is
            // replaced; callers that want unique names use generateAvailableFileName first.
            if (copyFileToTarget(sourceFile, targetFile)) {
                YXTLog.i(
                    TAG,
                    "saveToPublicStorage: direct copy success, path=${targetFile.absolutePath}"
                )
                // The scan is not awaited; it only helps the file show up in MediaStore-based
                // views.
                notifyMediaScanner(context, listOf(targetFile.absolutePath), waitForComplete = false)
                return true
            }
            YXTLog.w(TAG, "saveToPublicStorage: direct copy failed, fallback to MediaStore")
        }
        // MediaStore is the second choice and needs Q or later.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val relativePath = buildRelativePath(context, accountDirName)
            val savedUri = MyDownloadMediaStoreHelper.saveDownloadFile(
                context = context,
                relativePath = relativePath,
                fileName = fileName,
                sourceFile = sourceFile
            )
            if (savedUri != null) {
                // The sync result is ignored; once MediaStore holds the file, the save counts as
                // successful.
                syncMediaStoreFileToPublicDir(context, savedUri, accountDirName, fileName)
                true
            } else {
                YXTLog.w(
                    TAG,
                    "saveToPublicStorage: public dir & MediaStore failed, " +
                        "fallback to private dir, name=$fileName"
                )
                // The final fallback is the private folder, which getLegacySearchDirectories
                // includes, so the file is still listed.
                val privateDir = ensureLegacyUserDir(context, accountDirName)
                copyFileToTarget(sourceFile, File(privateDir, fileName))
            }
        } else {
            // useMediaStore is false below Q, so this branch copies to the private folder.
            if (useMediaStore(context)) {
                false
            } else {
                val privateDir = ensureLegacyUserDir(context, accountDirName)
                copyFileToTarget(sourceFile, File(privateDir, fileName))
            }
        }
    }

    private fun copyFileToTarget(sourceFile: File, targetFile: File): Boolean {
        // Any failure, such as denied access or a full disk, is logged and reported as false
        // rather than thrown.
        return try {
            sourceFile.copyTo(targetFile, overwrite = true)
            true
        } catch (e: Exception) {
            YXTLog.e(TAG, "copyFileToTarget failed: ${targetFile.absolutePath}, $e")
            false
        }
    }

    private fun notifyMediaScanner(
        context: Context,
        paths: List<String>,
        waitForComplete: Boolean = true
    ) {
        // Content URIs and blanks are dropped because the scanner takes file paths; duplicates are
        // removed so each file is scanned once.
        val validPaths = paths
            .filter { it.isNotBlank() && !it.startsWith(CONTENT_URI_PREFIX) }
            .distinct()
        if (validPaths.isEmpty()) {
            return
        }
        try {
            // In fire-and-forget mode the method returns right after requesting the scan.
            if (!waitForComplete) {
                MediaScannerConnection.scanFile(
                    context.applicationContext,
                    validPaths.toTypedArray(),
                    null,
                    null
                )
                return
            }
            // The listener runs once per scanned path and the latch has a count of one. The wait
            // therefore ends when the first path completes or when
            // EMPTY_LIST_MEDIA_SCAN_TIMEOUT_MS passes, whichever comes first, and the calling
            // thread is blocked meanwhile.
            val latch = CountDownLatch(1)
            MediaScannerConnection.scanFile(
                context.applicationContext,
                validPaths.toTypedArray(),
                null
            ) { _, _ ->
                latch.countDown()
            }
            // The await result is ignored, so a timeout carries on as if the scan had finished.
            latch.await(EMPTY_LIST_MEDIA_SCAN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            YXTLog.w(TAG, "notifyMediaScanner failed: $e")
        }
    }

    /**
     * Builds the relative path without the Downloads prefix, for example
     * "<app><DOWNLOAD_SUB_DIR>/<account>/"; it always ends with a separator.
     */
    private fun buildMediaStoreRelativePath(context: Context, accountDirName: String): String {
        return getAppFolderName(context) +
            DOWNLOAD_SUB_DIR +
            File.separator +
            accountDirName +
            File.separator
    }

    /**
     * Builds the same path with DIRECTORY_DOWNLOADS in front; saveDownloadFile calls use this
     * form.
     */
    private fun buildRelativePath(context: Context, accountDirName: String): String {
        return Environment.DIRECTORY_DOWNLOADS + File.separator +
            buildMediaStoreRelativePath(context, accountDirName)
    }

    private fun buildRelativePathCandidates(
        context: Context,
        accountDirName: String,
        legacyUserId: Int? = null
    ): List<String> {
        // Produces both forms for the account name and, when legacyUserId is given, for the
        // numeric id and for user_<id>. distinct removes repeats, so account user_42 with id 42
        // yields 4 paths instead of 6.
        return buildList {
            add(buildMediaStoreRelativePath(context, accountDirName))
            add(buildRelativePath(context, accountDirName))
            legacyUserId?.let { userId ->
                add(buildMediaStoreRelativePath(context, userId.toString()))
                add(buildRelativePath(context, userId.toString()))
                add(buildMediaStoreRelativePath(context, "$FALLBACK_DIR_PREFIX$userId"))
                add(buildRelativePath(context, "$FALLBACK_DIR_PREFIX$userId"))
            }
        }.distinct()
    }

    private fun resolveAccountDirName(user: LoginResp): String {
        // loginName takes precedence over loginname; if both are blank or null, the name falls
        // back to user_<id>.
        val accountName = user.loginName?.takeIf { it.isNotBlank() }
            ?: user.loginname?.takeIf { it.isNotBlank() }
        return sanitizeAccountDirName(accountName, resolveLegacyUserId(user))
    }

    private fun resolveLegacyUserId(user: LoginResp): Int {
        // myid is used when it is positive, otherwise id; the result names the legacy folders and
        // the migration flag.
        return if (user.myid > 0) user.myid else user.id
    }

    private fun useMediaStore(context: Context): Boolean {
        // Below Q, MediaStore is never chosen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false
        }
        // On Q and later with no user, MediaStore is assumed. Otherwise it is chosen only when the
        // direct write probe fails, and that probe also creates the account folder.
        val user = LoginRespUtil.getUser() ?: return true
        return !canWriteToUserPublicDir(context, resolveAccountDirName(user))
    }

    private fun isPublicStorageAvailable(
        context: Context,
        accountDirName: String? = null
    ): Boolean {
        // Unmounted external storage rules out every public option.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return false
        }
        return when {
            // A writable account folder is enough at any API level. On Q and later MediaStore
            // makes storage available even without one. Below Q the public root must pass its own
            // probe.
            !accountDirName.isNullOrBlank() && canWriteToUserPublicDir(context, accountDirName) -> true
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> true
            else -> isDirectPublicStorageReady(context)
        }
    }

    private fun canWriteToUserPublicDir(context: Context, accountDirName: String): Boolean {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return false
        }
        return try {
            // Writes one byte to a probe file inside the account folder and then deletes it. Any
            // exception, such as a permission denial, means not writable, and every check creates
            // the folder as a side effect.
            val userDir = ensureUserPublicDir(context, accountDirName)
            val testFile = File(userDir, DIRECT_WRITE_TEST_FILE_NAME)
            testFile.outputStream().use { it.write(0) }
            // A zero-length probe is treated as a failed write.
            val writable = testFile.exists() && testFile.isFile && testFile.length() > 0
            testFile.delete()
            YXTLog.i(
                TAG,
                "canWriteToUserPublicDir: $writable, dir=${userDir.absolutePath}"
            )
            writable
        } catch (e: Exception) {
            YXTLog.w(TAG, "canWriteToUserPublicDir failed: $accountDirName, $e")
            false
        }
    }

    private fun deleteBlockingFile(startDir: File): Boolean {
        // The walk is confined to entries strictly below the shared Downloads folder, so neither
        // Downloads itself nor anything outside it can be deleted.
        val downloadsRoot = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ).absolutePath
        var current: File? = startDir
        while (current != null) {
            val path = current.absolutePath
            if (path == downloadsRoot || !path.startsWith("$downloadsRoot${File.separator}")) {
                break
            }
            // The first existing non-directory on the way up is deleted and the walk stops.
            // Example: if <Downloads>/<app> is a regular file, the sub folder and account folder
            // do not exist, so the walk reaches <app> and deletes it.
            if (current.exists() && !current.isDirectory) {
                val size = current.length()
                val deleted = current.delete()
                YXTLog.w(
                    TAG,
                    "deleteBlockingFile: path=$path, deleted=$deleted, size=$size"
                )
                return deleted
            }
            // Walking up through parentFile eventually leaves the Downloads subtree or reaches
            // null, so the loop always ends.
            current = current.parentFile
        }
        YXTLog.w(
            TAG,
            "deleteBlockingFile: no blocker under $downloadsRoot, start=${startDir.absolutePath}"
        )
        return false
    }

    private fun isDirectPublicStorageReady(context: Context): Boolean {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return false
        }
        return try {
            // Probes the shared app root rather than an account folder, and unlike
            // canWriteToUserPublicDir it checks the result of mkdirs.
            val userDir = getPublicRootDir(context)
            if (!userDir.exists() && !userDir.mkdirs()) {
                return false
            }
            val testFile = File(userDir, DIRECT_WRITE_TEST_FILE_NAME)
            testFile.outputStream().use { it.write(0) }
            val writable = testFile.exists() && testFile.isFile && testFile.length() > 0
            testFile.delete()
            YXTLog.i(
                TAG,
                "isDirectPublicStorageReady: $writable, root=${userDir.absolutePath}"
            )
            writable
        } catch (e: Exception) {
            YXTLog.e(TAG, "Check direct public storage failed: $e")
            false
        }
    }

    /** 将 MediaStore 中已有文件同步到公共目录 */
    private fun syncMediaStoreDownloadsToPublicDir(
        context: Context,
        accountDirName: String,
        legacyUserId: Int
    ) {
        // Copying needs a writable public folder; without one, the MediaStore entries are left as
        // they are.
        if (!canWriteToUserPublicDir(context, accountDirName)) {
            YXTLog.w(
                TAG,
                "syncMediaStoreDownloadsToPublicDir: cannot write public dir for $accountDirName"
            )
            return
        }
        val pathCandidates = buildRelativePathCandidates(context, accountDirName, legacyUserId)
        // Keyed by display name and keeping the first one seen, so a name found under several
        // candidate paths is copied once, from the first path queried.
        val mediaStoreFiles = linkedMapOf<String, MyDownloadFileInfo>()
        MyDownloadMediaStoreHelper.queryDownloads(context, pathCandidates).forEach { info ->
            mediaStoreFiles.putIfAbsent(info.name, info)
        }
        // The account-folder query is used only when the candidate paths found nothing.
        if (mediaStoreFiles.isEmpty()) {
            val subDir = DOWNLOAD_SUB_DIR.removePrefix("/")
            MyDownloadMediaStoreHelper.queryDownloadsByAccountDir(
                context,
                accountDirName,
                subDir
            ).forEach { info ->
                mediaStoreFiles.putIfAbsent(info.name, info)
            }
        }
        if (mediaStoreFiles.isEmpty()) {
            YXTLog.i(
                TAG,
                "syncMediaStoreDownloadsToPublicDir: no MediaStore files for $accountDirName"
            )
            return
        }
        val publicDir = ensureUserPublicDir(context, accountDirName)
        var syncedCount = 0
        mediaStoreFiles.values.forEach { info ->
            if (syncMediaStoreFileToPublicDir(context, info.path, accountDirName, info.name)) {
                syncedCount++
            }
        }
        YXTLog.i(
            TAG,
            "syncMediaStoreDownloadsToPublicDir: synced=$syncedCount/${mediaStoreFiles.size}, " +
                "target=${publicDir.absolutePath}"
        )
    }

    private fun syncMediaStoreFileToPublicDir(
        context: Context,
        uriString: String,
        accountDirName: String,
        fileName: String
    ): Boolean {
        // This also probes writability, so each file in a batch repeats the probe.
        if (!canWriteToUserPublicDir(context, accountDirName)) {
            return false
        }
        val targetFile = File(ensureUserPublicDir(context, accountDirName), fileName)
        // An existing non-empty target is kept and counts as synced; it is never overwritten from
        // MediaStore.
        if (targetFile.exists() && targetFile.isFile && targetFile.length() > 0) {
            return true
        }
        return try {
            // A null stream from the resolver ends with false, and nothing is written.
            context.contentResolver.openInputStream(Uri.parse(uriString))?.use { input ->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            } ?: return false
            // Success means the target is non-empty after the copy; a zero-byte result is reported
            // as false.
            val synced = targetFile.exists() && targetFile.length() > 0
            if (synced) {
                YXTLog.i(
                    TAG,
                    "syncMediaStoreFileToPublicDir: $fileName -> ${targetFile.absolutePath}"
                )
            }
            synced
        } catch (e: Exception) {
            YXTLog.e(TAG, "syncMediaStoreFileToPublicDir failed: $fileName, $e")
            false
        }
    }

    private fun migrateDirFilesToMediaStore(
        context: Context,
        sourceDir: File,
        accountDirName: String,
        legacyUserId: Int
    ): Boolean {
        // A missing source counts as success, so the caller sees nothing left to do.
        if (!sourceDir.exists() || !sourceDir.isDirectory) {
            YXTLog.i(
                TAG,
                "migrateDirFilesToMediaStore: skip, source not exist, path=${sourceDir.absolutePath}"
            )
            return true
        }
        // New entries are always saved under the DIRECTORY_DOWNLOADS-prefixed account path, while
        // the existence check below looks at every candidate path.
        val relativePath = buildRelativePath(context, accountDirName)
        val relativePathCandidates = buildRelativePathCandidates(
            context,
            accountDirName,
            legacyUserId
        )
        val files = sourceDir.listFiles()?.filter { it.isFile }.orEmpty()
        YXTLog.i(
            TAG,
            "migrateDirFilesToMediaStore: source=${sourceDir.absolutePath}, " +
                "fileCount=${files.size}, relativePath=$relativePath, pathCandidates=$relativePathCandidates"
        )
        if (files.isEmpty()) {
            return true
        }

        var allSuccess = true
        for (file in files) {
            // A file already in MediaStore under any candidate path is not saved again; the local
            // copy is deleted only if isReadableSourceFile accepts it.
            if (relativePathCandidates.any { path ->
                    MyDownloadMediaStoreHelper.exists(context, path, file.name)
                }
            ) {
                YXTLog.i(
                    TAG,
                    "migrateDirFilesToMediaStore: skip, already in MediaStore ${file.name}"
                )
                if (MyDownloadMediaStoreHelper.isReadableSourceFile(file)) {
                    file.delete()
                }
                continue
            }
            // Unreadable files are left in place and do not mark the run as failed. Their folder
            // therefore still holds files, so collectLegacySourceDirs keeps reporting it and
            // migration stays incomplete.
            if (!MyDownloadMediaStoreHelper.isReadableSourceFile(file)) {
                YXTLog.i(
                    TAG,
                    "migrateDirFilesToMediaStore: skip, unreadable legacy file " +
                        "${file.name}, path=${file.absolutePath}"
                )
                continue
            }
            val savedUri = MyDownloadMediaStoreHelper.saveDownloadFile(
                context = context,
                relativePath = relativePath,
                fileName = file.name,
                sourceFile = file
            )
            if (savedUri != null) {
                YXTLog.i(
                    TAG,
                    "migrateDirFilesToMediaStore: migrated ${file.name}, uri=$savedUri"
                )
                // The source is deleted after a successful save even if the copy into the public
                // folder fails, because MediaStore now holds the file.
                syncMediaStoreFileToPublicDir(context, savedUri, accountDirName, file.name)
                file.delete()
            } else {
                // A failed save keeps the source so the next migration run can try again.
                allSuccess = false
                YXTLog.e(
                    TAG,
                    "migrateDirFilesToMediaStore: failed to migrate ${file.name}"
                )
            }
        }

        // The folder is removed only when nothing at all is left in it, subfolders included.
        if (sourceDir.listFiles()?.isEmpty() == true) {
            sourceDir.delete()
        }
        return allSuccess
    }

    private fun migrateDirFiles(sourceDir: File, targetDir: File) {
        if (!sourceDir.exists() || !sourceDir.isDirectory) {
            YXTLog.i(
                TAG,
                "migrateDirFiles: skip, source not exist, path=${sourceDir.absolutePath}"
            )
            return
        }
        val files = sourceDir.listFiles()?.filter { it.isFile }.orEmpty()
        YXTLog.i(
            TAG,
            "migrateDirFiles: source=${sourceDir.absolutePath}, " +
                "target=${targetDir.absolutePath}, fileCount=${files.size}"
        )
        for (file in files) {
            // Copies only when no file with the same name exists in the target; an existing target
            // is never overwritten.
            val targetFile = File(targetDir, file.name)
            if (!targetFile.exists()) {
                try {
                    file.copyTo(targetFile)
                    YXTLog.i(
                        TAG,
                        "migrateDirFiles: copied ${file.name} to ${targetFile.absolutePath}"
                    )
                } catch (e: Exception) {
                    YXTLog.e(TAG, "migrateDirFiles: copy failed ${file.absolutePath}, $e")
                }
            } else {
                YXTLog.i(
                    TAG,
                    "migrateDirFiles: target exists, skip copy ${file.name}"
                )
            }
            // The legacy file is deleted only when the target exists and is at least as large. A
            // smaller target with the same name therefore keeps the source; for example, a 10 KB
            // source beside a 4 KB target stays in place.
            if (targetFile.exists() && targetFile.length() >= file.length()) {
                file.delete()
                YXTLog.i(TAG, "migrateDirFiles: deleted legacy ${file.name}")
            }
        }
        if (sourceDir.listFiles()?.isEmpty() == true) {
            sourceDir.delete()
        }
    }

    private fun getLegacySearchDirectories(
        context: Context,
        accountDirName: String,
        userId: Int
    ): List<String> {
        // Returns only existing folders, as absolute paths, in this order: private by id, public
        // by id, private by account name, then the public account folder.
        return buildList {
            val userIdDir = getLegacyUserDirByUserId(context, userId)
            if (userIdDir.exists()) {
                add(userIdDir.absolutePath)
            }
            val publicUserIdDir = getPublicUserDirByAccountName(context, userId.toString())
            if (publicUserIdDir.exists()) {
                add(publicUserIdDir.absolutePath)
            }
            val privateUserDir = getLegacyUserDirByAccountName(context, accountDirName)
            if (privateUserDir.exists()) {
                add(privateUserDir.absolutePath)
            }
            // The public account folder is added only when MediaStore is not in use and the shared
            // root passes the write probe.
            if (!useMediaStore(context) && isDirectPublicStorageReady(context)) {
                val publicUserDir = ensureUserPublicDir(context, accountDirName)
                if (publicUserDir.exists()) {
                    add(publicUserDir.absolutePath)
                }
            }
        }
    }

    private fun appendMediaStoreFiles(
        context: Context,
        accountDirName: String,
        legacyUserId: Int,
        existingNames: MutableSet<String>,
        result: MutableList<MyDownloadFileInfo>
    ) {
        // MediaStore is not queried below Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val pathCandidates = buildRelativePathCandidates(context, accountDirName, legacyUserId)
        // Candidate-path results are inserted first, so on a name clash they win over the
        // account-folder query results.
        val queriedFiles = linkedMapOf<String, MyDownloadFileInfo>()
        MyDownloadMediaStoreHelper.queryDownloads(context, pathCandidates).forEach { info ->
            queriedFiles.putIfAbsent(info.name, info)
        }
        val subDir = DOWNLOAD_SUB_DIR.removePrefix("/")
        MyDownloadMediaStoreHelper.queryDownloadsByAccountDir(
            context,
            accountDirName,
            subDir
        ).forEach { info ->
            queriedFiles.putIfAbsent(info.name, info)
        }
        var addedCount = 0
        // Only names not already listed from disk or earlier sources are appended.
        queriedFiles.values.forEach { info ->
            if (existingNames.add(info.name)) {
                result.add(info)
                addedCount++
            }
        }
        YXTLog.i(
            TAG,
            "appendMediaStoreFiles: accountDirName=$accountDirName, " +
                "queried=${queriedFiles.size}, added=$addedCount"
        )
    }

    private fun scanDirectory(
        folder: File,
        existingNames: MutableSet<String>,
        result: MutableList<MyDownloadFileInfo>
    ) {
        if (!folder.exists() || !folder.isDirectory) {
            return
        }
        // A null listing, for example when the folder cannot be read, is logged and yields no
        // entries.
        val files = folder.listFiles() ?: run {
            YXTLog.w(TAG, "scanDirectory: listFiles null, path=${folder.absolutePath}")
            return
        }
        for (file in files) {
            if (!file.isFile) {
                continue
            }
            // Skips the writability probe in case a check left it behind.
            if (file.name == DIRECT_WRITE_TEST_FILE_NAME) {
                continue
            }
            // De-duplication is by name: a second file with the same name in a later folder is not
            // listed.
            if (existingNames.add(file.name)) {
                result.add(
                    MyDownloadFileInfo(
                        name = file.name,
                        size = file.length(),
                        path = file.absolutePath,
                        lastModified = file.lastModified()
                    )
                )
            }
        }
    }

    /** 使用 NIO 重新列目录，作为 File API 扫描结果为空时的兜底 */
    private fun scanDirectoryViaNio(
        folder: File,
        existingNames: MutableSet<String>,
        result: MutableList<MyDownloadFileInfo>
    ) {
        if (!folder.exists() || !folder.isDirectory) {
            return
        }
        try {
            var listed = 0
            var added = 0
            // use closes the stream even if iteration throws. Any error is logged, and entries
            // added before it stay in result.
            Files.newDirectoryStream(folder.toPath()).use { stream ->
                for (entry in stream) {
                    listed++
                    val fileName = entry.fileName.toString()
                    if (fileName == DIRECT_WRITE_TEST_FILE_NAME) {
                        continue
                    }
                    // Files.isRegularFile follows symbolic links by default, so a link to a
                    // regular file is listed.
                    if (!Files.isRegularFile(entry)) {
                        continue
                    }
                    if (existingNames.add(fileName)) {
                        val file = entry.toFile()
                        result.add(
                            MyDownloadFileInfo(
                                name = fileName,
                                size = file.length(),
                                path = file.absolutePath,
                                lastModified = file.lastModified()
                            )
                        )
                        added++
                    }
                }
            }
            // Logs only when the folder had entries, so empty folders stay quiet.
            if (listed > 0) {
                YXTLog.i(
                    TAG,
                    "scanDirectoryViaNio: path=${folder.absolutePath}, " +
                        "listed=$listed, added=$added"
                )
            }
        } catch (e: Exception) {
            YXTLog.w(TAG, "scanDirectoryViaNio failed: ${folder.absolutePath}, $e")
        }
    }

    private fun containsFileName(folder: File, fileName: String): Boolean {
        if (!folder.exists() || !folder.isDirectory) {
            return false
        }
        // Looks for an exact, case-sensitive name match among top-level regular files; an
        // unreadable folder gives false.
        return folder.listFiles()?.any {
            it.isFile && TextUtils.equals(it.name, fileName)
        } == true
    }

    private fun getLegacyUserDirByUserId(context: Context, userId: Int): File {
        // Private folder named by the numeric user id.
        return File(getLegacyRootDir(context), userId.toString())
    }

    private fun getLegacyUserDirByAccountName(context: Context, accountDirName: String): File {
        return File(getLegacyRootDir(context), accountDirName)
    }

    private fun ensureLegacyUserDir(context: Context, accountDirName: String): File {
        // The private account folder is created when missing; it serves as the last-resort save
        // target.
        val userDir = getLegacyUserDirByAccountName(context, accountDirName)
        if (!userDir.exists()) {
            userDir.mkdirs()
        }
        return userDir
    }

    private fun getPublicUserDirByAccountName(context: Context, accountDirName: String): File {
        // Builds the path only; unlike ensureUserPublicDir it never creates the folder, so callers
        // can test whether it exists.
        return File(getPublicRootDir(context), accountDirName)
    }

    private fun ensureUserPublicDir(context: Context, accountDirName: String): File {
        val userDir = getPublicUserDirByAccountName(context, accountDirName)
        if (!userDir.exists()) {
            // The result of mkdirs is not checked, so callers must verify isDirectory or probe
            // writability themselves, as saveToPublicStorage does.
            userDir.mkdirs()
        }
        return userDir
    }

    private fun getPublicRootDir(context: Context): File {
        val appFolder = getAppFolderName(context)
        // DOWNLOAD_SUB_DIR starts with a separator, so this forms <app>/<sub> under the shared
        // Downloads folder.
        val downloadPath = appFolder + DOWNLOAD_SUB_DIR
        return File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            downloadPath
        )
    }

    private fun getAppFolderName(context: Context): String {
        // The app label becomes the folder name, falling back to the package name when the label
        // is blank; for example, a label "My App" gives "My_App".
        val appLabel = context.applicationInfo.loadLabel(context.packageManager)
        val folderName = if (appLabel.isNullOrBlank()) {
            context.packageName
        } else {
            appLabel.toString()
        }
        // Unlike account names, this name gets no trimming, length limit or reserved-name check.
        return INVALID_DIR_CHAR_PATTERN.matcher(folderName).replaceAll("_")
    }

    private fun sanitizeFileName(fileName: String): String {
        return fileName.replace("/", "@")
    }

    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
     * pipe, control characters 0x00 to 0x1f and the space character.
     */
    private val INVALID_DIR_CHAR_PATTERN =
        Pattern.compile("[\\\\/:*?\"<>|\\x00-\\x1f ]")

    /**
     * Device names that sanitizeAccountDirName checks case-insensitively; a match gets a trailing
     * underscore.
     */
    private val WINDOWS_RESERVED_DIR_NAMES = setOf(
        "CON",
        "PRN",
        "AUX",
        "NUL",
        "COM1",
        "COM2",
        "COM3",
        "COM4",
        "COM5",
        "COM6",
        "COM7",
        "COM8",
        "COM9",
        "LPT1",
        "LPT2",
        "LPT3",
        "LPT4",
        "LPT5",
        "LPT6",
        "LPT7",
        "LPT8",
        "LPT9"
    )
}
