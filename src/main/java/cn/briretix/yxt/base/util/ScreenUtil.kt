/*
 * Screen helpers for activities and pages: status bar colour and visibility, the screen-record
 * ban (FLAG_SECURE), and screenshots through MediaProjection. Whether a device model needs the
 * delayed start of the capture service comes from the server's screenshot rule for the model
 * (checkScreenshotModel), fetched once by prefetchDeviceModelPolicy and kept for the process.
 */
package cn.briretix.yxt.base.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import cn.briretix.yxt.base.R
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CheckScreenshotModelReq
import cn.briretix.yxt.http.api.response.CheckScreenshotModelObj
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.wrapper.IWebViewWrapper
import net.evtatec.image.picturelib.listener.OnShotListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ScreenUtil {

    private const val TAG = "ScreenUtil"
    private const val REQUEST_STORAGE_PERMISSION = 0x5301

    /** The server's screenshot rule for this model; null until it has been fetched. */
    @Volatile
    private var modelPolicy: CheckScreenshotModelObj? = null
    private val waiting = ArrayList<Pair<ReadyCallback, Runnable?>>()

    /** delayedAfterOemIf: the model's capture service has to be started late. */
    fun interface ReadyCallback {
        fun onReady(delayedAfterOemIf: Boolean)
    }
    private var fetching = false

    @JvmStatic
    fun setStatusBarColor(activity: Activity?, color: Int) {
        activity?.window?.statusBarColor = color
    }

    @JvmStatic
    fun hideStatusBar(activity: Activity) {
        val window = activity.window
        WindowCompat.getInsetsController(window, window.decorView).apply {
            hide(WindowInsetsCompat.Type.statusBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /** forbid: the window's content may not be recorded or captured by other apps. */
    @JvmStatic
    fun setRecordScreen(activity: Activity?, forbid: Boolean) {
        val window = activity?.window ?: return
        if (forbid) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /** Starts fetching the model's screenshot rule, so it is known when a screenshot is asked for. */
    @JvmStatic
    fun prefetchDeviceModelPolicy(context: Context) {
        fetchPolicy()
    }

    /**
     * Calls onReady(delayed) once the model's rule is known; delayed is true for models whose
     * capture service must be started late (the rule's useScreenshot). When the rule can't be had,
     * onError runs, or onReady(false) when no onError is given.
     */
    @JvmStatic
    fun runWhenScreenshotBlacklistReady(activity: Activity, onReady: ReadyCallback, onError: Runnable?) {
        val policy = modelPolicy
        if (policy != null) {
            onReady.onReady(policy.useScreenshot == true)
            return
        }
        synchronized(waiting) { waiting.add(Pair(onReady, onError)) }
        fetchPolicy()
    }

    private fun fetchPolicy() {
        synchronized(waiting) {
            if (fetching || modelPolicy != null) return
            fetching = true
        }
        RetrofitHelper.getHttpService().checkScreenshotModel(CheckScreenshotModelReq(Build.MODEL))
            .enqueue(object : Callback<CheckScreenshotModelObj> {
                override fun onResponse(call: Call<CheckScreenshotModelObj>, response: Response<CheckScreenshotModelObj>) {
                    val body = response.body()
                    if (body != null) {
                        modelPolicy = body
                    }
                    finishFetch(body)
                }

                override fun onFailure(call: Call<CheckScreenshotModelObj>, t: Throwable) {
                    YXTLog.e(TAG, "checkScreenshotModel failed: $t")
                    finishFetch(null)
                }
            })
    }

    private fun finishFetch(policy: CheckScreenshotModelObj?) {
        val callbacks: List<Pair<ReadyCallback, Runnable?>>
        synchronized(waiting) {
            fetching = false
            callbacks = ArrayList(waiting)
            waiting.clear()
        }
        Handler(Looper.getMainLooper()).post {
            for ((onReady, onError) in callbacks) {
                if (policy == null && onError != null) onError.run() else onReady.onReady(policy?.useScreenshot == true)
            }
        }
    }

    /** Asks the user to allow screen capture; onFailed runs when the request can't be made. */
    @JvmStatic
    fun requestMediaProjectionPermission(
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>?,
        onFailed: Runnable
    ) {
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        if (launcher == null || manager == null) {
            onFailed.run()
            return
        }
        try {
            launcher.launch(manager.createScreenCaptureIntent())
        } catch (e: Exception) {
            YXTLog.e(TAG, "request media projection failed", e)
            onFailed.run()
        }
    }

    /** Tells the user and the page that the screenshot failed. */
    @JvmStatic
    fun notifyScreenShotFailed(activity: Activity, webView: IWebViewWrapper?, callback: String?) {
        Toast.makeText(activity, R.string.tip_screen_shot_failed, Toast.LENGTH_SHORT).show()
        JsUtil.exeRecordCallback(webView, callback)
    }

    /**
     * Lifts the record ban for the capture, then shoots with the granted projection; without one,
     * requestPermission runs instead.
     */
    @JvmStatic
    fun startScreenShotAfterAllowingCapture(
        activity: Activity,
        root: View,
        mediaProjection: MediaProjection?,
        listener: OnShotListener,
        onFailed: Runnable?,
        requestPermission: Runnable
    ) {
        setRecordScreen(activity, false)
        if (mediaProjection == null) {
            requestPermission.run()
        } else {
            safeScreenShot(activity, root, mediaProjection, listener, onFailed)
        }
    }

    /**
     * Captures one frame of the screen through the projection and hands it to the listener.
     * A finishing activity or a missing projection fails at once.
     */
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun safeScreenShot(
        activity: Activity?,
        root: View,
        mediaProjection: MediaProjection?,
        listener: OnShotListener,
        onFailed: Runnable?
    ) {
        if (activity == null || activity.isFinishing || activity.isDestroyed || mediaProjection == null) {
            if (onFailed != null) onFailed.run() else listener.onFailed("screen capture unavailable")
            return
        }
        val metrics = activity.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        val display = mediaProjection.createVirtualDisplay(
            "screen-shot", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, null
        )
        val handler = Handler(Looper.getMainLooper())
        reader.setOnImageAvailableListener({ imageReader ->
            val image = imageReader.acquireLatestImage() ?: return@setOnImageAvailableListener
            imageReader.setOnImageAvailableListener(null, null)
            try {
                val plane = image.planes[0]
                val rowPadding = plane.rowStride - plane.pixelStride * width
                val padded = Bitmap.createBitmap(width + rowPadding / plane.pixelStride, height, Bitmap.Config.ARGB_8888)
                padded.copyPixelsFromBuffer(plane.buffer)
                listener.onSuccess(Bitmap.createBitmap(padded, 0, 0, width, height))
            } catch (e: Exception) {
                listener.onFailed(e.toString())
            } finally {
                image.close()
                display?.release()
                reader.close()
            }
        }, handler)
    }

    /**
     * Saves what root shows into the gallery under the name the page gives (the last part of url);
     * before Android 10 this needs the storage permission, which is asked for first.
     */
    @JvmStatic
    fun getStoragePermission(activity: Activity, root: ViewGroup, url: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION)
            return
        }
        if (root.width <= 0 || root.height <= 0) {
            YXTLog.e(TAG, "saveScreenShot: root not laid out")
            return
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        var name = url.substringAfterLast('/').substringBefore('?')
        if (name.isEmpty()) name = "screenshot_${System.currentTimeMillis()}.png"
        if (!name.contains('.')) name += ".png"
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val resolver = activity.contentResolver
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (uri == null) {
            YXTLog.e(TAG, "saveScreenShot: no gallery entry")
            return
        }
        resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        YXTLog.i(TAG, "saveScreenShot: saved $name")
    }
}
