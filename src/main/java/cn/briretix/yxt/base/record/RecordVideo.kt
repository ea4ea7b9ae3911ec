/*
 * Records a video through RecorderVideoActivity and then converts or compresses recorded files one
 * at a time in a queue. A caller either launches recording with one of the launcher execute
 * overloads and forwards the result to onActivityResult, or queues a VideoFile directly. compress
 * takes one file off the shared queue under a lock, works on it on an io thread, and sends
 * progress to Callback.onCompress on the main thread. When that job finishes, its finally block
 * starts the next queued file, so jobs never overlap.
 */
package cn.briretix.yxt.base.record

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.fragment.app.Fragment

import cn.briretix.yxt.base.record.compress.VideoCompress
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.ProgressLogThrottler
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.bean.VideoFile

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File
import java.util.LinkedList

class RecordVideo(private var destPath: String? = null) {
    /**
     * Maximum recording length passed to RecorderVideoActivity; the builder-style setters must run
     * before a launcher execute call to take effect.
     */
    private var maxLength = 5
    /**
     * Pending jobs in arrival order; compress polls from the head and the cancel methods flag
     * entries in place.
     */
    private val compressVideosQueue = LinkedList<VideoFile>()
    /**
     * The job being worked on, or null when idle; a non-null value makes compress return at once,
     * which keeps one job at a time.
     */
    var mCurVideoFile: VideoFile? = null
    /**
     * Chooses between VideoCompress.compressVideoLowSync (true) and VideoCompress.uncompressVideo
     * (false).
     */
    private var needCompress = false
    var mActivity: Activity? = null
    var mCallback: Callback? = null

    fun maxLength(length: Int): RecordVideo {
        maxLength = length
        return this
    }

    fun needCompress(): RecordVideo {
        needCompress = true
        return this
    }

    fun addCallback(callback: Callback): RecordVideo {
        this.mCallback = callback
        return this
    }

    /**
     * Queues a file unless an equal one is already queued, then tries to start work; if a job is
     * running, the file waits until that job's finally block polls it.
     */
    fun execute(
        activity: Activity,
        videoFile: VideoFile
    ) {
        synchronized(this) {
            if (!compressVideosQueue.contains(videoFile)) {
                compressVideosQueue.add(videoFile)
            }
        }
        compress(activity, needCompress)
    }

    /**
     * With no destPath the output path comes from FileUtils.getVideoFilePath(mActivity), or is ""
     * if no activity is set; otherwise an mp4 path is built under destPath. The new VideoFile
     * starts at progress 0.
     */
    fun createVideoFile(path: String): VideoFile {
        val videoFilePath = if (TextUtils.isEmpty(destPath)) {
            if (mActivity != null) {
                FileUtils.getVideoFilePath(mActivity)
            } else {
                ""
            }
        } else {
            FileUtils.getVideoFilePath(mActivity, destPath, "mp4")
        }
        return VideoFile(path, videoFilePath, 0)
    }

    private fun compress(
        activity: Activity, needCompress: Boolean
    ) {
        val compressFile: VideoFile?
        synchronized(this) {
            if (mCurVideoFile != null) {
                return
            }
            var next = compressVideosQueue.poll()
            while (next != null && next.cancle) {
                next = compressVideosQueue.poll()
            }
            compressFile = next
            // Cancelled entries at the head are skipped; an empty queue returns without setting
            // mCurVideoFile.
            if (compressFile == null) {
                return
            }
            mCurVideoFile = compressFile!!
        }
        val throttler = ProgressLogThrottler()
        Observable.create<VideoFile> { e ->
            try {
                YXTLog.d(TAG, "compress start " + compressFile!!.srcPath)
                val result =
                    if (!needCompress) {
                        VideoCompress.uncompressVideo(
                            compressFile!!.srcPath,
                            compressFile!!.destPath,
                            object : VideoCompress.CompressListener {
                                override fun onStart() {}
                                override fun onSuccess() {}
                                override fun onFail() {}
                                override fun onProgress(percent: Float) {
                                    val progress = percent.toInt()
                                    // The cancel flag goes to the throttler as its second
                                    // argument, so the cancelling update is checked for logging
                                    // alongside regular progress.
                                    if (throttler.shouldLog(progress, compressFile!!.cancle)) {
                                        YXTLog.d(
                                            TAG,
                                            "compress onProgress:" + percent + "," + compressFile!!.cancle
                                        )
                                    }
                                    // Cancellation is only noticed here, on a progress callback:
                                    // the task for this dest path is cancelled and progress -1 is
                                    // emitted.
                                    if (compressFile!!.cancle) {
                                        VideoCompress.cancleTask(compressFile!!.destPath)
                                        compressFile!!.progress = -1
                                        e.onNext(compressFile)
                                        return
                                    }
                                    // Percent is truncated to an int, for example 42.9 becomes 42.
                                    compressFile!!.progress = progress
                                    e.onNext(compressFile)
                                }
                            })
                    } else {
                        VideoCompress.compressVideoLowSync(
                            compressFile!!.srcPath,
                            compressFile!!.destPath,
                            object : VideoCompress.CompressListener {
                                override fun onStart() {}
                                override fun onSuccess() {
                                    YXTLog.i(TAG, "compress listener onSuccess $compressFile")
                                }

                                override fun onFail() {
                                    YXTLog.e(TAG, "compress listener onFail $compressFile")
                                }

                                override fun onProgress(percent: Float) {
                                    val progress = percent.toInt()
                                    if (throttler.shouldLog(progress, compressFile!!.cancle)) {
                                        YXTLog.d(
                                            TAG,
                                            "compress onProgress:" + percent + "," + compressFile!!.cancle
                                        )
                                    }
                                    if (compressFile!!.cancle) {
                                        VideoCompress.cancleTask(compressFile!!.destPath)
                                        compressFile!!.progress = -1
                                        e.onNext(compressFile)
                                        return
                                    }
                                    compressFile!!.progress = progress
                                    e.onNext(compressFile)
                                }
                            })
                    }
                // For real compression, the log records whether the output file exists and how big
                // it is, with -1 when it is missing.
                if (needCompress) {
                    val destPath = compressFile!!.destPath
                    val destFile = File(destPath)
                    val destBytes = if (destFile.exists()) destFile.length() else -1L
                    YXTLog.i(
                        TAG,
                        "compressVideoLowSync finished result=$result destBytes=$destBytes $compressFile"
                    )
                    if (result != true) {
                        YXTLog.e(
                            TAG,
                            "compressVideoLowSync returned false, src=" + compressFile!!.srcPath + " dest=" + compressFile!!.destPath
                        )
                    }
                } else {
                    YXTLog.d(TAG, "转化result:$result")
                }
                // Final progress is 100 on success and -1 on failure, the same -1 a cancellation
                // emits, so the callback cannot tell failure from cancel by progress alone.
                if (result) {
                    compressFile!!.progress = 100
                    e.onNext(compressFile)
                    e.onComplete()
                } else {
                    compressFile!!.progress = -1
                    e.onNext(compressFile)
                    e.onComplete()
                }
            } catch (err: Exception) {
                // The exception is rethrown so that Observable.create turns it into onError; the
                // finally block still runs first.
                throw err
            } finally {
                // Clearing the slot before the recursive call lets compress poll the next job;
                // that job subscribes a new Observable, so the queue keeps moving.
                mCurVideoFile = null
                compress(activity, needCompress)
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<VideoFile> {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: VideoFile) {
                    // Progress 100 or -1 marks the final emission and is passed to the throttler
                    // as the done flag.
                    val done = t.progress == 100 || t.progress == -1
                    if (throttler.shouldLog(t.progress, done)) {
                        YXTLog.d(TAG, "compress onNext:" + t.progress)
                    }
                    mCallback?.onCompress(t)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    YXTLog.e(TAG, "compress onError")
                    compressFile!!.progress = -1
                    mCallback?.onCompress(compressFile!!)
                }

                override fun onComplete() {
                    YXTLog.d(TAG, "compress onComplete")
                }
            })
    }

    /**
     * Stores the activity and callback, then starts the recorder with the target path in
     * VIDEO_RECORD_PATH; the result must be passed to onActivityResult.
     */
    fun execute(activity: Activity, videoPath: String, callback: Callback) {
        this.mActivity = activity
        this.mCallback = callback
        activity?.let {
            RecorderVideoActivity.toRecorderVideoActivity(
                it, maxLength,
                { intent: Intent ->
                    intent.putExtra(VIDEO_RECORD_PATH, videoPath)
                    it.startActivityForResult(intent, RECORD_REQUEST_CODE)
                }
            )
        }
    }

    /**
     * The fragment starts the activity, so the result arrives in the fragment's onActivityResult;
     * without an attached activity nothing is launched.
     */
    fun execute(fragment: Fragment, callback: Callback) {
        mActivity = fragment.activity
        this.mCallback = callback
        mActivity?.let {
            RecorderVideoActivity.toRecorderVideoActivity(
                it, maxLength,
                { intent: Intent ->
                    fragment.startActivityForResult(intent, RECORD_REQUEST_CODE)
                }
            )
        }
    }

    /**
     * Only RECORD_REQUEST_CODE results are handled. onSuccess reports the new file before it is
     * queued, and mActivity must already be set by a launcher execute call, or the non-null
     * assertion throws.
     */
    fun onActivityResult(requestCode: Int, data: Intent?) {
        if (requestCode == RECORD_REQUEST_CODE) {
            if (data != null && mCallback != null) {
                val videoPath = data.getStringExtra(RECORD_EXTEA_PATH)
                if (videoPath != null) {
                    val videoFile = createVideoFile(videoPath)
                    mCallback?.onSuccess(videoFile)
                    execute(mActivity!!, videoFile)
                }
            }
        }
    }

    /**
     * True while a job is running or any entry is queued, including queued entries flagged as
     * cancelled by cancleCompress.
     */
    fun hasCompressTask(): Boolean {
        return mCurVideoFile != null || compressVideosQueue.size != 0
    }

    /**
     * The running job is only flagged and stops at its next progress callback, while queued jobs
     * are flagged and then dropped from the queue.
     */
    fun closeAllCompress() {
        if (mCurVideoFile != null) {
            mCurVideoFile!!.cancle = true
        }
        synchronized(this) {
            for (videoFile in compressVideosQueue) {
                videoFile.cancle = true
            }
            compressVideosQueue.clear()
        }
    }

    /**
     * 根据此参数来取消指定文件的转化
     */

    fun cancleCompress(path: String) {
        // Matching is by destPath; queued matches stay in the queue, flagged, and are skipped
        // when they reach the head.
        if (mCurVideoFile != null && TextUtils.equals(path, mCurVideoFile!!.destPath)) {
            mCurVideoFile!!.cancle = true
        }
        synchronized(this) {
            for (videoFile in compressVideosQueue) {
                if (TextUtils.equals(path, videoFile.destPath)) {
                    videoFile.cancle = true
                }
            }
        }
    }

    fun setDestPath(path: String) {
        destPath = path
    }

    /**
     * onSuccess fires when a recording path comes back, and onCompress fires for every progress
     * emission, with -1 on cancel or failure and 100 on success.
     */
    interface Callback {
        fun onSuccess(videoFile: VideoFile)
        fun onCompress(videoFile: VideoFile)
        fun onCompressMultiSuccess(paths: List<VideoFile>)
    }

    companion object {
        const val VIDEO_RECORD_PATH = "video_record_path"
        /**
         * Request code that onActivityResult matches to recognise this class's recording result.
         */
        const val RECORD_REQUEST_CODE = 0X111
        /**
         * Intent extra key that onActivityResult reads to get the recorded file path from the
         * result data.
         */
        const val RECORD_EXTEA_PATH = "RECORD_EXTEA_PATH"
        const val RECORD_EXTEA_MAX_LENGTH = "RECORD_EXTEA_MAX_LENGTH"
        internal val TAG = RecordVideo::class.java.canonicalName
    }
}
