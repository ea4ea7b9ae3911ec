/*
 * Uploads a list of local files or directories to OSS with one STS token, one path at a time, and
 * reports the outcome once through OssUtil.SendSucceed. The token request runs on the io
 * scheduler. On success it starts uploadPathsSequentially at index 0, which hands each path to a
 * single-thread executor and moves to the next index from that upload's onSuccess. A shared
 * AtomicBoolean, set by the returned Disposable, is checked at every step, and wrapCallback drops
 * any success or fail reported after it is set.
 */
package cn.briretix.yxt.http.util.oss

import android.text.TextUtils
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UploadTokenReq
import cn.briretix.yxt.http.api.response.TokenResp
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * OSS 文件上传辅助类。
 */
object OssUploadHelper {
    private const val TAG = "OssUploadHelper"
    /**
     * Upload id sent with the token request when the caller does not supply one.
     */
    const val DEFAULT_UPLOAD_ID: String = "temp"
    /**
     * Has one worker thread, so upload work from every batch runs one submission at a time.
     */
    private val uploadExecutor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "oss-upload-worker")
        }

    /**
     * 获取 STS token 并顺序上传本地文件/目录到 OSS。
     */
    @JvmStatic
    fun uploadLocalPaths(paths: MutableList<String>, callback: OssUtil.SendSucceed): Disposable {
        return uploadLocalPaths(DEFAULT_UPLOAD_ID, paths, callback)
    }

    /**
     * 获取 STS token 并顺序上传本地文件/目录到 OSS，允许调用方指定上传 id。
     */
    @JvmStatic
    fun uploadLocalPaths(
        uploadId: String,
        paths: MutableList<String>,
        callback: OssUtil.SendSucceed
    ): Disposable {
        val cancelled = AtomicBoolean(false)
        val safeCallback = wrapCallback(callback, cancelled)
        // Blank entries are dropped, e.g. ["", "/a.png"] leaves ["/a.png"]. An empty or all-blank
        // list fails at once, before this method returns.
        val validPaths = paths.filter { !TextUtils.isEmpty(it) }
        if (validPaths.isEmpty()) {
            safeCallback.fail()
            return Disposable.empty()
        }
        // There is no observeOn, so both consumers run on an io thread.
        val tokenDisposable = RetrofitHelper.getService()
            .getUploadToken(UploadTokenReq().apply { this.id = uploadId })
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { tokenResp ->
                if (cancelled.get()) {
                    return@Consumer
                }
                // A nonzero code or a missing STS token fails the batch before any path is tried.
                if (tokenResp.code != 0 || tokenResp.stsToken == null) {
                    YXTLog.e(TAG, "Get upload token failed. code: ${tokenResp.code}")
                    safeCallback.fail()
                    return@Consumer
                }
                // Starts at index 0 with an empty list that collects each path's result in order.
                uploadPathsSequentially(tokenResp, validPaths, 0, arrayListOf(), safeCallback, cancelled)
            }, Consumer { throwable ->
                if (cancelled.get()) {
                    return@Consumer
                }
                YXTLog.e(TAG, "Get upload token exception: $throwable")
                safeCallback.fail()
            })
        // Disposing works only once. It sets the shared flag so later steps and callbacks stop,
        // and it disposes the token request.
        return object : Disposable {
            @Volatile
            private var disposed = false

            override fun dispose() {
                if (disposed) {
                    return
                }
                disposed = true
                cancelled.set(true)
                tokenDisposable.dispose()
            }

            override fun isDisposed(): Boolean {
                return disposed
            }
        }
    }

    /**
     * 包装回调，取消后不再回调。
     */
    private fun wrapCallback(
        callback: OssUtil.SendSucceed,
        cancelled: AtomicBoolean
    ): OssUtil.SendSucceed {
        return object : OssUtil.SendSucceed {
            override fun succeed(
                uploadPath: String?,
                uploadToken: String?,
                results: ArrayList<Map<String, Any>>?
            ) {
                if (cancelled.get()) {
                    return
                }
                callback.succeed(uploadPath, uploadToken, results)
            }

            override fun fail() {
                if (cancelled.get()) {
                    return
                }
                callback.fail()
            }
        }
    }

    /**
     * 按顺序上传多个本地路径，并在全部完成后统一回调结果。
     */
    private fun uploadPathsSequentially(
        tokenResp: TokenResp,
        paths: List<String>,
        index: Int,
        uploadResults: ArrayList<Map<String, Any?>>,
        callback: OssUtil.SendSucceed,
        cancelled: AtomicBoolean
    ) {
        if (cancelled.get()) {
            return
        }
        // The batch is done once index passes the last path. With two paths, the second onSuccess
        // calls in with index 2, and the collected results are reported once, together with the
        // token's upload path.
        if (index >= paths.size) {
            val stsToken = tokenResp.stsToken
            if (stsToken == null) {
                callback.fail()
                return
            }
            callback.succeed(
                stsToken.uploadPath,
                tokenResp.uploadToken,
                uploadResults as ArrayList<Map<String, Any>>
            )
            return
        }
        val path = paths[index]
        val file = File(path)
        // A missing file fails the whole batch, and the results of paths already uploaded are not
        // reported.
        if (!file.exists()) {
            YXTLog.e(TAG, "File not exist. path: $path")
            callback.fail()
            return
        }
        uploadExecutor.execute {
            if (cancelled.get()) {
                return@execute
            }
            // A manager that cannot be built from the token fails the batch on the worker thread.
            val manager = UploadToOssManager.fromTokenResp(tokenResp)
            if (manager == null) {
                callback.fail()
                return@execute
            }
            // 当前路径上传完成后记录结果并继续上传下一个路径
            val uploadCallback = object : UploadCallBack {
                override fun onSuccess(result: Map<String, Any?>) {
                    if (cancelled.get()) {
                        return
                    }
                    uploadResults.add(result)
                    // The next path is queued on the executor again, so uploads finish in list
                    // order and each path starts only after the one before it succeeds.
                    uploadPathsSequentially(tokenResp, paths, index + 1, uploadResults, callback, cancelled)
                }

                override fun onFailure() {
                    if (cancelled.get()) {
                        return
                    }
                    callback.fail()
                }
            }
            // A directory goes through uploadFiles. A single file is uploaded with public-read
            // access.
            if (file.isDirectory) {
                manager.uploadFiles(path, uploadCallback)
            } else {
                // The object name is the text after the last slash: /sdcard/a/b.png gives b.png,
                // and a path with no slash is used whole.
                manager.uploadFile(
                    path,
                    null,
                    null,
                    path.substring(path.lastIndexOf("/") + 1),
                    "public-read",
                    null,
                    null,
                    uploadCallback
                )
            }
        }
    }
}
