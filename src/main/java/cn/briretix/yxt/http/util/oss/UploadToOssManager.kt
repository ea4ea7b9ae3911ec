/*
 * Uploads the files of a homework directory, or a single file, to object storage with HTTP PUT
 * requests signed with temporary STS credentials. The companion builds the upload queue: it walks
 * the root directory, prunes its zip and video subfolders, and filters the command files against
 * the names listed in draftInfo. It then either gzips the root info.plist into zip/ or, in
 * read-only mode, only predicts that path. uploadFiles goes through the queue in order, picks the
 * ACL, content type and encoding for each file, and calls uploadFile, stopping at the first result
 * that is not 200. uploadFile builds the object name, URL and signed headers, tracks body
 * progress, and reports to its callback and to the shared static listeners.
 */
package cn.briretix.yxt.http.util.oss

import android.text.TextUtils
import android.util.Base64
import android.webkit.MimeTypeMap
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.api.response.TokenResp
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.file.ZipUtils
import cn.briretix.yxt.util.logger.ProgressLogThrottler
import cn.briretix.yxt.util.logger.YXTLog
import java.io.File
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Date
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * OSS 文件上传管理器（支持 STS 临时凭证签名）
 */
class UploadToOssManager(
    private val id: String,
    private val key: String,
    private val token: String,
    private val uploadPath: String,
    private val bucket: String,
    private val host: String,
    private val provider: String,
    private val region: String,
    private val expire: Int,
) {

    companion object {
        private val TAG = UploadToOssManager::class.java.simpleName

        const val HEADER_CONTENT_TYPE = "content-type"
        const val HEADER_CONTENT_ENCODING = "content-encoding"
        const val HEADER_DATE = "date"

        const val HEADER_HOST = "host"
        const val HEADER_OSS_DATE = ""
        const val HEADER_AUTHORIZATION = "authorization"
        const val HEADER_OSS_CONTENT_SHA256 = "x-oss-content-sha256"
        const val HEADER_OSS_CONTENT_SHA256_VALUE = "UNSIGNED-PAYLOAD"

        const val OSS = ""
        const val OBS = ""

        const val SELF = "SELF"

        const val OSS_ACL_KEY = ""
        const val OBS_ACL_KEY = ""

        const val PUBLIC_ACL_VALUE = "public-read"
        const val PRIVATE_ACL_VALUE = "private"

        const val OSS_SECURITY_TOKEN = "x-oss-security-token"
        const val OBS_SECURITY_TOKEN = "x-obs-security-token"

        /**
         * The gzipped root copy of this file is uploaded privately, and any uploaded file whose
         * path ends with this name is deleted locally afterwards.
         */
        const val JOB_FILE_NAME = "info.plist"

        private const val IMPLICIT_FILE_DRAFT_INFO = "draftInfo"

        /**
         * Keys of the map that uploadFile returns and that uploadFiles hands to its callback as
         * the success list.
         */
        const val RESULT_CODE = "result_code"
        const val RESULT_MESSAGE = "result_message"
        const val RESULT_FILE_NAME = "result_file_name"
        const val RESULT_PATH = "result_path"
        const val RESULT_URL = "result_url"

        const val RESULT_ORIGIN_PATH = "result_origin_path"
        private const val UPLOAD_PROGRESS_MAX = 100

        /**
         * Progress while bytes are in flight is capped here, so UPLOAD_PROGRESS_MAX is reported
         * only after a 200 response.
         */
        private const val UPLOAD_PROGRESS_IN_FLIGHT_MAX = 99
        private const val DRAFT_KEY_LOCAL_FILE_NAMES = "localFileNames"
        private const val DRAFT_KEY_CMDS = ""
        private const val DRAFT_KEY_RCMDS = ""
        private const val HOMEWORK_CMDS_DIR = ""
        private const val HOMEWORK_RCMDS_DIR = ""
        private const val LOG_UPLOAD_START = "正在上传第 %d/%d 个文件\n开始上传: %s, size: %d"
        private const val LOG_UPLOAD_PROGRESS = ""

        @JvmStatic
        @Volatile
        var uploadProgressListener: UploadProgressListener? = null

        /**
         * Receives onUploadFailed only for files uploaded with a batch progress, meaning the
         * visible files of uploadFiles.
         */
        @JvmStatic
        @Volatile
        var uploadSessionListener: UploadSessionListener? = null

        /**
         * Returns null when the response has no STS token. Otherwise it passes the token fields in
         * constructor order, takes the host from OssUtil.getHost, and gives every request built by
         * the new instance the "file_upload_tag" tag.
         */
        @JvmStatic
        fun fromTokenResp(tokenResp: TokenResp): UploadToOssManager? {
            val stsToken = tokenResp.stsToken ?: return null
            return UploadToOssManager(
                stsToken.accessKeyId,
                stsToken.accessKeySecret,
                stsToken.stsToken,
                stsToken.uploadPath,
                stsToken.bucket,
                OssUtil.getHost(stsToken),
                stsToken.provider,
                stsToken.region,
                stsToken.expire,
            ).apply {
                setRequestTag("file_upload_tag")
            }
        }

        /**
         * Builds the queue for real upload: as a side effect it creates the zip folder and writes
         * a gzipped info.plist into it, which replaces the root original in the list.
         */
        @JvmStatic
        fun listHomeworkUploadFilePaths(path: String): List<String> {
            return buildHomeworkUploadFileList(path)
        }

        /**
         * Writes nothing. The root info.plist shows up as the zip/info.plist path, which may not
         * exist on disk yet, and is moved to the end of the list.
         */
        @JvmStatic
        fun listHomeworkUploadFilePathsReadOnly(path: String): List<String> {
            return buildHomeworkUploadFileList(path, materializePlist = false)
        }

        /**
         * Uses the materializing builder, so counting also writes the gzipped plist; the count
         * includes implicit files such as info.plist and draftInfo.
         */
        @JvmStatic
        fun countHomeworkUploadFiles(path: String): Int {
            return buildHomeworkUploadFileList(path).size
        }

        /**
         * Counts only the files that get a batch index in uploadFiles, and writes nothing to disk.
         */
        @JvmStatic
        fun countVisibleHomeworkUploadFiles(path: String): Int {
            return buildHomeworkUploadFileList(path, materializePlist = false)
                .count { !isImplicitHomeworkUploadFile(it) }
        }

        /**
         * Looks only at the last name segment, so a file with either name at any depth, including
         * zip/info.plist, counts as implicit.
         */
        @JvmStatic
        fun isImplicitHomeworkUploadFile(filePath: String): Boolean {
            val fileName = File(filePath).name
            return fileName == JOB_FILE_NAME || fileName == IMPLICIT_FILE_DRAFT_INFO
        }

        /**
         * uploadFile passes 0 for both index and total for implicit files, so a listener can tell
         * them apart from counted files.
         */
        internal fun notifyUploadProgress(currentIndex: Int, totalCount: Int, fileProgress: Int, fileName: String? = null) {
            uploadProgressListener?.onProgress(currentIndex, totalCount, fileProgress, fileName)
        }

        /**
         * Returns an empty list for a blank path, a missing path, a plain file, an unreadable
         * directory or an empty directory. Otherwise it collects, filters, and then either gzips
         * the plist or resolves the queue read-only.
         */
        private fun buildHomeworkUploadFileList(path: String, materializePlist: Boolean = true): List<String> {
            if (TextUtils.isEmpty(path)) return emptyList()
            val rootDir = File(path)
            if (!rootDir.exists() || rootDir.isFile) return emptyList()
            val files = rootDir.listFiles() ?: return emptyList()
            if (files.isEmpty()) return emptyList()

            val uploadFilePaths = ArrayList<String>()
            collectFilePaths(rootDir, path, uploadFilePaths)
            val filtered = filterHomeworkContentFiles(path, uploadFilePaths)
            return if (materializePlist) {
                gzipPlistFileStatic(path, filtered)
            } else {
                resolveHomeworkUploadQueueReadOnly(path, filtered)
            }
        }

        /**
         * A file under the HOMEWORK_CMDS_DIR prefix is kept only if its bare file name is in cmds,
         * and likewise for rcmds; all other files pass. Because the match is on the name alone,
         * the subfolder depth does not matter. When draftInfo gives no list at all (null), nothing
         * is filtered.
         */
        private fun filterHomeworkContentFiles(rootPath: String, files: List<String>): List<String> {
            val localFileNames = loadHomeworkLocalFileNames(rootPath)
            if (localFileNames == null) {
                return files
            }
            // Both sets are present but empty, so every file under either prefix will be dropped;
            // the warning records how many.
            if (localFileNames.cmds.isEmpty() && localFileNames.rcmds.isEmpty()) {
                val packageFileCount = files.count { path ->
                    val relative = toHomeworkRelativePath(path, rootPath)
                    relative.startsWith(HOMEWORK_CMDS_DIR) || relative.startsWith(HOMEWORK_RCMDS_DIR)
                }
                YXTLog.w(
                    TAG,
                    "filterHomeworkContentFiles empty localFileNames, skip all cmds/rcmds packageFiles=$packageFileCount root=$rootPath"
                )
            }
            val filtered = files.filter { path ->
                val relative = toHomeworkRelativePath(path, rootPath)
                // The cmds prefix is tested first, so a path matching both prefixes is checked
                // only against cmds.
                when {
                    relative.startsWith(HOMEWORK_CMDS_DIR) ->
                        localFileNames.cmds.contains(File(path).name)
                    relative.startsWith(HOMEWORK_RCMDS_DIR) ->
                        localFileNames.rcmds.contains(File(path).name)
                    else -> true
                }
            }
            if (filtered.size < files.size) {
                val skipped = files.filter { it !in filtered }
                skipped.forEach { path ->
                    YXTLog.i(TAG, "filterHomeworkContentFiles 跳过 ${toHomeworkRelativePath(path, rootPath)}")
                }
                YXTLog.i(TAG, "filterHomeworkContentFiles 跳过 cmds/rcmds 残留 ${skipped.size}" + "")
            }
            return filtered
        }

        /**
         * Returns null, which means no filtering, when draftInfo is not a regular file, when it
         * has no localFileNames object, or when reading or parsing fails; the failure is logged
         * rather than thrown.
         */
        private fun loadHomeworkLocalFileNames(rootPath: String): HomeworkLocalFileNames? {
            val draftInfoFile = File(rootPath, IMPLICIT_FILE_DRAFT_INFO)
            if (!draftInfoFile.isFile) {
                return null
            }
            return try {
                val localFileNames = JSONObject(draftInfoFile.readText())
                    .optJSONObject(DRAFT_KEY_LOCAL_FILE_NAMES)
                    ?: return null
                HomeworkLocalFileNames(
                    cmds = parseDraftFileNameSet(localFileNames, DRAFT_KEY_CMDS),
                    rcmds = parseDraftFileNameSet(localFileNames, DRAFT_KEY_RCMDS),
                )
            } catch (e: Exception) {
                YXTLog.e(TAG, "loadHomeworkLocalFileNames failed: $e")
                null
            }
        }

        /**
         * A missing key gives an empty set; empty entries are dropped and duplicate names collapse
         * into one.
         */
        private fun parseDraftFileNameSet(localFileNames: JSONObject, key: String): Set<String> {
            val array: JSONArray = localFileNames.optJSONArray(key) ?: return emptySet()
            return (0 until array.length()).mapNotNull { index ->
                array.optString(index).takeIf { it.isNotEmpty() }
            }.toSet()
        }

        /**
         * Depth-first walk that adds file paths in listFiles order. The zip and video subfolders
         * of the root are pruned whole, so earlier gzip output and videos never enter the queue. A
         * directory that cannot be listed is skipped silently.
         */
        private fun collectFilePaths(file: File, rootPath: String, uploadFilePaths: ArrayList<String>) {
            if (file.isDirectory) {
                if (isHomeworkZipSubdir(file, rootPath) || isHomeworkVideoSubdir(file, rootPath)) {
                    return
                }
                val files = file.listFiles() ?: return
                files.forEach { child ->
                    collectFilePaths(child, rootPath, uploadFilePaths)
                }
            } else if (!uploadFilePaths.contains(file.path)) {
                uploadFilePaths.add(file.path)
            }
        }

        /**
         * Keeps the order of the list but swaps the root info.plist for rootPath/zip/info.plist
         * after deleting any old copy and gzipping anew. If gzip fails the original path stays in
         * the list. Plist files below the root pass through unchanged.
         */
        private fun gzipPlistFileStatic(rootPath: String, files: List<String>): List<String> {
            val list = ArrayList<String>()
            var gzipped = false
            files.forEach { item ->
                if (isRootInfoPlist(rootPath, item)) {
                    if (!gzipped) {
                        val zipFileDir = "$rootPath/zip"
                        val zipInfoPath = zipFileDir + File.separator + JOB_FILE_NAME
                        FileUtils.createFile(zipFileDir)
                        FileUtils.deleteFile(zipInfoPath, false)
                        if (ZipUtils.gzip(item, zipInfoPath)) {
                            list.add(zipInfoPath)
                            gzipped = true
                        } else {
                            list.add(item)
                        }
                    }
                } else {
                    list.add(item)
                }
            }
            return list
        }

        /**
         * The zip and video checks repeat the pruning done by collectFilePaths. Unlike the
         * materializing version, the plist entry is appended last rather than left in place, so
         * the two lists can differ in order but not in size.
         */
        private fun resolveHomeworkUploadQueueReadOnly(rootPath: String, files: List<String>): List<String> {
            val list = ArrayList<String>()
            var rootInfoPlistIncluded = false
            files.forEach { item ->
                when {
                    isUnderHomeworkZipDir(rootPath, item) || isUnderHomeworkVideoDir(rootPath, item) -> Unit
                    isRootInfoPlist(rootPath, item) -> rootInfoPlistIncluded = true
                    else -> list.add(item)
                }
            }
            if (rootInfoPlistIncluded) {
                list.add(rootPath + "/zip" + File.separator + JOB_FILE_NAME)
            }
            return list
        }

        /**
         * Normalizes separators and drops a trailing slash from the root, so root "/a/b/" matches
         * "/a/b/info.plist" but not "/a/b/sub/info.plist".
         */
        private fun isRootInfoPlist(rootPath: String, item: String): Boolean {
            val root = normalizeHomeworkPath(rootPath).removeSuffix("/")
            return normalizeHomeworkPath(item) == "$root/$JOB_FILE_NAME"
        }

        private fun isHomeworkZipSubdir(file: File, rootPath: String): Boolean {
            val relative = toHomeworkRelativePath(file.absolutePath, rootPath)
            // An exact "zip" or a "zip/" prefix is required, so a sibling named "zipped" is not
            // pruned.
            return relative == "zip" || relative.startsWith("zip/")
        }

        private fun isHomeworkVideoSubdir(file: File, rootPath: String): Boolean {
            val relative = toHomeworkRelativePath(file.absolutePath, rootPath)
            return relative == "video" || relative.startsWith("video/")
        }

        private fun isUnderHomeworkZipDir(rootPath: String, absolutePath: String): Boolean {
            val relative = toHomeworkRelativePath(absolutePath, rootPath)
            return relative.startsWith("zip/") || relative == "zip"
        }

        private fun isUnderHomeworkVideoDir(rootPath: String, absolutePath: String): Boolean {
            val relative = toHomeworkRelativePath(absolutePath, rootPath)
            return relative.startsWith("video/") || relative == "video"
        }

        /**
         * Returns the path under the root, without a leading slash. When the path does not start
         * with the root string, for example a relative rootPath compared with an absolute path,
         * only the last name segment is returned.
         */
        private fun toHomeworkRelativePath(absolutePath: String, rootPath: String): String {
            val root = normalizeHomeworkPath(rootPath).removeSuffix("/")
            val absolute = normalizeHomeworkPath(absolutePath)
            return if (absolute.startsWith(root)) {
                absolute.removePrefix(root).removePrefix("/")
            } else {
                File(absolutePath).name
            }
        }

        private fun normalizeHomeworkPath(path: String): String {
            return path.replace('\\', '/')
        }

        private data class HomeworkLocalFileNames(
            val cmds: Set<String>,
            val rcmds: Set<String>,
        )
    }

    /**
     * Attached to every request this instance builds; set by fromTokenResp.
     */
    private var mRequestTag: String? = null
    /**
     * Taken from DataService on the first upload and reused by all later calls on this instance.
     */
    private var okHttpClient: OkHttpClient? = null
    private val JSON = "application/json"

    fun setRequestTag(tag: String?) {
        mRequestTag = tag
    }

    /**
     * Uploads the queue from listHomeworkUploadFilePaths one file at a time on the calling thread.
     * The listener gets a single success or failure at the end. progressTotalOverride and
     * progressIndexOffset let several directories share one running count.
     */
    @Synchronized
    @JvmOverloads
    fun uploadFiles(
        path: String,
        listener: UploadCallBack? = null,
        progressTotalOverride: Int = 0,
        progressIndexOffset: Int = 0,
    ) {
        val files = listHomeworkUploadFilePaths(path)
        if (files.isEmpty()) {
            // An empty queue fails with a null code before any request is made.
            listener?.failed(null, "file is empty")
            return
        }

        var success = true
        var lastResult: Map<String, Any?>? = null
        val successResultList = ArrayList<Map<String, Any?>>()
        // Length of the root plus its separator, used to cut relative object paths: for "/d/hw" (5
        // characters) rootLen is 6, so "/d/hw/a/b.png" becomes "a/b.png".
        val rootLen = path.length + (if (path.endsWith("/")) 0 else 1)
        // Example: offset 2 with three visible files plus info.plist gives a total of 5, and the
        // visible files get indices 3, 4 and 5.
        val progressTotal = if (progressTotalOverride > 0) {
            progressTotalOverride
        } else {
            progressIndexOffset + files.count { !isImplicitHomeworkUploadFile(it) }
        }
        var visibleIndex = progressIndexOffset
        // Each file starts with no encoding and its own path; a branch below may set them again
        var encodeType: String? = null
        var mimeType: String? = null
        var filePath = ""

        for (item in files) {
            encodeType = null
            mimeType = null
            filePath = item.substring(rootLen)
            // Implicit files get no batch progress, so they do not advance the index and their
            // failure does not reach uploadSessionListener.
            val batch = if (isImplicitHomeworkUploadFile(item)) {
                null
            } else {
                visibleIndex += 1
                UploadBatchProgress(visibleIndex, progressTotal)
            }
            YXTLog.i(TAG, "Path of upload file. $item")
            val acl: String
            when {
                // The plist is stored private. When it is the gzipped copy, it is sent as
                // gzip-encoded JSON under the bare name, so the object lands at
                // uploadPath/info.plist and not under zip/. If gzip failed, the relative path is
                // kept and the type comes from the extension.
                item.endsWith(JOB_FILE_NAME) -> {
                    acl = PRIVATE_ACL_VALUE
                    if (ZipUtils.isGzipFile(item)) {
                        mimeType = JSON
                        encodeType = "gzip"
                        filePath = JOB_FILE_NAME
                    }
                }
                !item.endsWith("") -> {
                    acl = PUBLIC_ACL_VALUE
                    filePath = item.substring(rootLen)
                    mimeType = null
                    encodeType = null
                }
                else -> {
                    acl = PRIVATE_ACL_VALUE
                    if (ZipUtils.isGzipFile(item)) {
                        mimeType = JSON
                        encodeType = "gzip"
                        filePath = item.substring(rootLen)
                    }
                }
            }
            // No per-file listener is passed, so only the final callback below fires for the
            // batch.
            lastResult = uploadFile(item, encodeType, mimeType, filePath, acl, null, null, null, batch)
            // Success needs an Int code equal to 200. A null result from an exception, or any
            // other code, ends the loop, and the remaining files are not attempted.
            if (lastResult == null || lastResult.isEmpty() || lastResult[RESULT_CODE] !is Int || lastResult[RESULT_CODE] != 200) {
                success = false
                break
            }
            successResultList.add(lastResult)
        }

        // On success the path and URL come from the last file and the list holds every file's
        // result. On failure the code and message come from the file that failed, and both are
        // null after an exception.
        if (listener != null) {
            if (success) {
                listener.success(
                    lastResult?.get(RESULT_PATH) as? String,
                    lastResult?.get(RESULT_URL) as? String,
                    successResultList,
                )
            } else {
                listener.failed(
                    lastResult?.get(RESULT_CODE) as? Int,
                    lastResult?.get(RESULT_MESSAGE) as? String,
                )
            }
        }
    }

    /**
     * Uploads one file with a synchronous PUT. It returns the result map even for a non-200
     * response, with a null URL in that case. It returns null only when an exception is thrown,
     * and the listener is told in both failure cases.
     */
    @Synchronized
    @JvmOverloads
    fun uploadFile(
        absolute: String,
        contentEncoding: String? = null,
        contentType: String? = null,
        filePath: String? = null,
        acl: String? = null,
        mediaType: String? = null,
        prefix: String? = null,
        listener: UploadCallBack? = null,
        batchProgress: UploadBatchProgress? = null,
    ): Map<String, Any?>? {
        val file = File(absolute)
        val pathArray = file.path.split(*charArrayOf())
        val fileName = pathArray[pathArray.size - 1]
        val fileNameArray = fileName.split(*charArrayOf())
        val fileType = fileNameArray[fileNameArray.size - 1]

        // An explicit mediaType wins; otherwise the type is looked up from the extension and may
        // be null.
        val myType = mediaType ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType)
        // A given filePath is used as the object name under uploadPath; without one, a
        // timestamp-based name is made.
        val targetName = buildTargetName(myType, prefix, fileType, filePath)
        val targetAcl = if (acl == null) PUBLIC_ACL_VALUE else acl!!
        // The same value is used for the body media type, the content-type header and the signed
        // canonical string, so all three agree; it falls back to an empty string.
        val myUploadType = if (contentType == null) myType ?: "" else contentType
        if (okHttpClient == null) {
            okHttpClient = DataService.getService().httpClient
        }
        val url = buildUrl(targetName)
        // The signature is computed here, before any bytes are sent, using the timestamp taken
        // inside the header builder.
        val headers = buildHeader(targetName, targetAcl, myUploadType,
            contentEncoding)
        var result: MutableMap<String, Any?>? = null

        try {
            val fileLength = file.length()
            val isImplicitUpload = isImplicitHomeworkUploadFile(absolute)
            // Without a batch, the file is reported as 1 of 1.
            val batchIndex = batchProgress?.currentIndex ?: 1
            val batchTotal = batchProgress?.totalCount ?: 1

            if (isImplicitUpload) {
                YXTLog.i(TAG, "开始上传隐式文件: $fileName, size: $fileLength")
                notifyUploadProgress(0, 0, 0, fileName)
            } else {
                YXTLog.i(
                    TAG,
                    LOG_UPLOAD_START.format(batchIndex, batchTotal, fileName, fileLength),
                )
                notifyUploadProgress(batchIndex, batchTotal, 0, fileName)
            }
            val progressThrottler = ProgressLogThrottler()
            var lastInFlightProgress = -1
            var fileBody: RequestBody = file.asRequestBody(myUploadType.toMediaTypeOrNull())
            // Zero-length files skip the wrapper, so listeners see only the start and final
            // notifications. Example: 512 of 2048 bytes gives 25. Repeated values are suppressed;
            // the throttler only thins the log, and the listener still gets every change.
            if (fileLength > 0L) {
                fileBody = ProgressRequestBody(fileBody, fileLength) { bytesWritten, contentLength ->
                    val progress = ((bytesWritten * UPLOAD_PROGRESS_MAX) / contentLength).toInt()
                        .coerceIn(0, UPLOAD_PROGRESS_IN_FLIGHT_MAX)
                    if (progress != lastInFlightProgress) {
                        lastInFlightProgress = progress
                        if (isImplicitUpload) {
                            if (progressThrottler.shouldLog(progress)) {
                                YXTLog.i(TAG, "隐式文件上传进度 $fileName $progress%")
                            }
                            notifyUploadProgress(0, 0, progress, fileName)
                        } else {
                            if (progressThrottler.shouldLog(progress)) {
                                YXTLog.i(
                                    TAG,
                                    LOG_UPLOAD_PROGRESS.format(batchIndex, batchTotal, progress),
                                )
                            }
                            notifyUploadProgress(batchIndex, batchTotal, progress, fileName)
                        }
                    }
                }
            }
            val request = Request.Builder()
                .headers(headers)
                .url(url)
                .tag(mRequestTag)
                .put(fileBody)
                .build()

            // Blocks the calling thread. A null client gives a null response, which leads to a
            // result with a null code and a failure callback.
            val response = okHttpClient?.newCall(request)?.execute()
            val traceId = response?.header("x-trace-id")
            YXTLog.i(TAG, "[NET_LOG] Upload to oss response: $response traceId: $traceId")
            // The response is closed at once; only its code, message and trace header are used
            // after this.
            response?.close()
            result = LinkedHashMap()
            var resultUrl: String? = url
            // Only exactly 200 counts as success; any other code clears the URL and marks the
            // upload as failed.
            if (response != null && 200 == response.code) {
                if (isImplicitUpload) {
                    notifyUploadProgress(0, 0, UPLOAD_PROGRESS_MAX, fileName)
                } else {
                    notifyUploadProgress(batchIndex, batchTotal, UPLOAD_PROGRESS_MAX, fileName)
                }
            } else {
                resultUrl = null
            }
            result[RESULT_CODE] = response?.code
            result[RESULT_MESSAGE] = response?.message
            result[RESULT_FILE_NAME] = fileName
            result[RESULT_PATH] = targetName
            result[RESULT_URL] = resultUrl
            result[RESULT_ORIGIN_PATH] = absolute


            val resultList = ArrayList<Map<String, Any?>>()
            resultList.add(result)
            if (resultUrl == null) {
                listener?.failed(response?.code, response?.message)
                // Only uploads that carry batch progress notify the session listener, so single
                // uploads and implicit files do not.
                if (batchProgress != null) {
                    uploadSessionListener?.onUploadFailed()
                }
            } else {
                listener?.success(targetName, resultUrl, resultList)
            }

            // Runs after any completed request, whether it succeeded or not. In uploadFiles this
            // deletes the gzipped copy, or the root original when gzip had failed. It is skipped
            // when an exception was thrown.
            if (absolute.endsWith(JOB_FILE_NAME)) {
                FileUtils.deleteFile(absolute, false)
            }
        } catch (e: Exception) {
            result = null
            YXTLog.e(TAG, "Upload file exception: $e")
            listener?.failed(null, "upload file exception: ${e.message}")
            if (batchProgress != null) {
                uploadSessionListener?.onUploadFailed()
            }
        }
        return result
    }


    /**
     * Joins the margin-prefixed lines, trims the margins, signs the result with HMAC-SHA1 using
     * the secret key, and returns "provider id:signature". The ACL, token, type and date must
     * equal the values that buildHeaderObs sends.
     */
    private fun buildAuthorizationObs(targetAcl: String, myType: String?, date: String,
                                      targetName: String): String {
        val content4Sign =
            "|PUT\n" +
                    "               |\n" +
                    "               |$myType" +
                    "" + date + "" +
                    "$targetAcl\n" +
                    "               |$OBS_SECURITY_TOKEN:$token" +
                    "" + bucket + "/" + targetName

        val contentSign = content4Sign.trimMargin()
        YXTLog.i(TAG, "Upload file: content4Sign ${maskToken(contentSign)}")

        val signature = sign(contentSign, key)
        YXTLog.i(TAG, "Upload file: signature: $signature")

        val authorization = "$provider $id:$signature"
        YXTLog.i(TAG, "Upload file: authorization:$authorization")

        return authorization
    }

    /**
     * Builds a V4-style signature. The canonical request (method, resource, signed headers) is
     * hashed with SHA-256 into a string to sign scoped by day and region. A key derived by chained
     * HMAC-SHA256 from the secret then signs it, and the signature is hex-encoded. The canonical
     * header values must match what buildHeaderOss sends.
     */
    private fun buildAuthorizationOss(
        targetAcl: String,
        myType: String?,
        date: String,
        targetName: String
    ): String {
        var content4Sign =
            "|PUT\n" +
                    "               |/" + bucket + "/" + targetName + "\n" +
                    "               |\n" +
                    "               |content-type:" + myType + "\n" +
                    "               |host:" + host + "\n" +
                    "               |$HEADER_OSS_CONTENT_SHA256:$HEADER_OSS_CONTENT_SHA256_VALUE\n" +
                    "               |x-oss-date:" + date + "" +
                    "$targetAcl\n" +
                    "               |$OSS_SECURITY_TOKEN:$token\n" +
                    "               |\n" +
                    "               |host\n" +
                    "               |" + HEADER_OSS_CONTENT_SHA256_VALUE
        content4Sign = content4Sign.trimMargin()

        val tag = TAG
        YXTLog.d(tag, "" + maskToken(content4Sign))
        // Takes the day part, the first eight characters of the timestamp; a shorter string is
        // used whole.
        val date2 = if (date.length >= 8) date.substring(0, 8) else date
        val region2 = region.replace("", "")
        YXTLog.d(tag, "region:${region},after cut: $region2")
        val stringToSign =
            "|OSS4-HMAC-SHA256\n" +
                    "               |" + date + "" +
                    "$date2/$region2/oss/aliyun_v4_request\n" +
                    "               |" + sha256Hex(content4Sign)
        val stringToSign2 = stringToSign.trimMargin()
        val initKey = "aliyun_v4$key"
        // Each HMAC uses the previous output as its key, so the order of date, region, service and
        // terminator must not change.
        var sigkey = initKey.toByteArray()
        sigkey = hmacSha256(sigkey, date2)
        sigkey = hmacSha256(sigkey, region2)
        sigkey = hmacSha256(sigkey, "")
        sigkey = hmacSha256(sigkey, "aliyun_v4_request")
        YXTLog.d(tag, "stringToSign:$stringToSign2")
        val signature = toHex(hmacSha256(sigkey, stringToSign2))
        YXTLog.d(tag, "signature:$signature")
        // AdditionalHeaders=host tells the server that host is signed, matching the host line in
        // the canonical request.
        val authorization =
            "OSS4-HMAC-SHA256 Credential=$id/$date2/$region2/oss/aliyun_v4_request,AdditionalHeaders=host,Signature=$signature"
        YXTLog.d(tag, "Authorization:$authorization")
        return authorization
    }

    private fun buildHeader(
        targetName: String,
        targetAcl: String,
        myType: String?,
        encodeType: String?
    ): Headers {
        // The OBS scheme is used only when provider equals OBS; SELF and any other value go
        // through the OSS scheme.
        val headers: Headers = if (TextUtils.equals(provider, OBS)) {
            buildHeaderObs(targetName, targetAcl, myType, encodeType)
        } else {
            buildHeaderOss(targetName, targetAcl, myType, encodeType)
        }
        return headers
    }

    private fun buildHeaderObs(
        targetName: String,
        targetAcl: String,
        myType: String?,
        encodeType: String?
    ): Headers {
        // This one timestamp is both signed and sent, so the two cannot drift apart.
        val date = formatDate(Date())

        val authorization = this.buildAuthorizationObs(targetAcl, myType, date, targetName)

        val headerMap = LinkedHashMap<String, String>()
        headerMap[HEADER_AUTHORIZATION] = authorization
        headerMap[HEADER_DATE] = date
        headerMap[OBS_ACL_KEY] = targetAcl
        headerMap[OBS_SECURITY_TOKEN] = token
        headerMap[HEADER_CONTENT_TYPE] = myType ?: ""
        if (encodeType != null) {
            headerMap[HEADER_CONTENT_ENCODING] = encodeType
        }
        return headerMap.toHeaders()
    }

    private fun buildHeaderOss(
        targetName: String,
        targetAcl: String,
        myType: String?,
        encodeType: String?
    ): Headers {
        // The ISO 8601 time is shared by the signature and the header; the signature does not
        // match unless they are the same string.
        val date = getIso8601Time()

        val authorization = this.buildAuthorizationOss(targetAcl, myType, date, targetName)

        val headerMap = LinkedHashMap<String, String>()
        headerMap[HEADER_AUTHORIZATION] = authorization
        headerMap[HEADER_HOST] = host
        headerMap[HEADER_OSS_CONTENT_SHA256] = HEADER_OSS_CONTENT_SHA256_VALUE
        headerMap[HEADER_OSS_DATE] = date
        headerMap[OSS_ACL_KEY] = targetAcl
        headerMap[OSS_SECURITY_TOKEN] = token
        headerMap[HEADER_CONTENT_TYPE] = myType ?: ""
        if (encodeType != null) {
            headerMap[HEADER_CONTENT_ENCODING] = encodeType
        }
        YXTLog.i(TAG, "Information of header on buildHeaderOss. ${maskToken(headerMap.toString())}")
        return headerMap.toHeaders()
    }

    private fun buildTargetName(
        mimeType: String?,
        fileNamePrefix: String?,
        fileType: String,
        filePath: String?
    ): String {
        // Makes sure there is one separator: uploadPath "hw/123" with file path "a/b.png" gives
        // "hw/123/a/b.png".
        val root = if (uploadPath.endsWith("/")) uploadPath else "$uploadPath/"
        return root + (filePath ?: buildFakeName(mimeType, fileNamePrefix, fileType))
    }

    /**
     * Gives an optional "prefix_", then the current milliseconds, then an extension only when a
     * MIME type is known. Example: prefix "img", type image/png and fileType "png" give
     * "img_<millis>.png". Two calls in the same millisecond give the same name.
     */
    private fun buildFakeName(mimeType: String?, fileNamePrefix: String?, fileType: String): String {
        val fileName = "${fileNamePrefix?.plus("_") ?: ""}${System.currentTimeMillis()}${if (mimeType != null) ".$fileType" else ""}"
        return fileName
    }

    /**
     * The object name is appended as it is, without URL escaping.
     */
    private fun buildUrl(targetName: String): String {
        val url = "https://$host/$targetName"
        YXTLog.d(TAG, "buildUrl: url:$url")
        return url
    }

    // Keeps the STS security token out of log output
    private fun maskToken(text: String): String {
        return if (token.isEmpty()) text else text.replace(token, "***")
    }

    /**
     * HMAC-SHA1 over UTF-8 bytes, Base64-encoded without line wrapping, as the OBS header needs.
     */
    private fun sign(content: String, signKey: String): String {
        val bytes = signKey.toByteArray(Charset.forName("UTF-8"))
        val key = SecretKeySpec(bytes, "HmacSHA1")
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(key)
        return Base64.encodeToString(mac.doFinal(content.toByteArray(Charset.forName("UTF-8"))), Base64.NO_WRAP)
    }

    /**
     * Lower-level hash for the canonical request; any failure is rethrown unchecked and ends up in
     * uploadFile's catch.
     */
    private fun sha256Hex(data: String): String {
        try {
            val digest = MessageDigest.getInstance("SHA256")
            val hash = digest.digest(data.toByteArray())
            YXTLog.d(TAG, "" + toHex(hash))
            return toHex(hash)
        } catch (e: Exception) {
            throw RuntimeException("Failed to calculate HMAC-SHA256", e)
        }
    }

    /**
     * Kotlin's toByteArray defaults to UTF-8, so the key chain and the string to sign are hashed
     * as UTF-8 bytes.
     */
    private fun hmacSha256(key: ByteArray, data: String): ByteArray {
        try {
            val signingKey = SecretKeySpec(key, "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(signingKey)
            val value = mac.doFinal(data.toByteArray())
            YXTLog.d(TAG, "hmacsha256:length：${value.size}")
            return value
        } catch (e: Exception) {
            throw RuntimeException("Failed to calculate HMAC-SHA256", e)
        }
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size)
        for (b in bytes) {
            sb.append(String.format("", b))
        }
        return sb.toString()
    }
}
