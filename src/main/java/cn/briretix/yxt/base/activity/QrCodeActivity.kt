/*
 * The code scanner the board opens (exec event 23: EnterClassManager routes here with the board's
 * meeting id in the bundle "scan_meeting_id"). It reads QR codes from the back camera's preview
 * frames with ZXing. A code read is told to the classroom's scan-finish callback as a success, with
 * the meeting id, and opens the scan-to-login page (login/qrcode/WebActivity: the code as the
 * page's url, has_meeting_id in its bundle "scan_type_login"); leaving without a code, or without
 * the camera, is told as a failed scan.
 */
package cn.briretix.yxt.base.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.upime.UpimeParamsUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.util.concurrent.Executors

/**
 * finished is set once, by onCodeRead or fail, and then turns every later result and preview
 * restart into a no-op, so the scan-finish callback hears at most one outcome.
 */
@Route(path = "/common/base/src/main/java/cn/briretix/yxt/base/activity/QrCodeActivity")
@Suppress("DEPRECATION")
class QrCodeActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Stays null when the intent has no bundle; has_meeting_id is then false.
     */
    private var meetingId: String? = null
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private var holder: SurfaceHolder? = null
    /**
     * A single thread, so at most one frame is decoded at a time off the UI thread; it is shut
     * down in onDestroy.
     */
    private val decoder = Executors.newSingleThreadExecutor()
    /** A frame is being decoded; frames arriving meanwhile are skipped. */
    @Volatile private var decoding = false
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code)
        // The bundle and the string inside it are both read under the same key, "scan_meeting_id".
        meetingId = intent.getBundleExtra(KEY_MEETING_ID)?.getString(KEY_MEETING_ID)
        findViewById<SurfaceView>(R.id.qr_code_preview).holder.addCallback(this)
        findViewById<android.view.View>(R.id.qr_code_cancel).setOnClickListener { onBackPressed() }
        // Without the permission, the camera waits for onRequestPermissionsResult; with it,
        // onResume or surfaceChanged opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA) return
        // An empty result array, as when the request is interrupted, counts as denied and ends the
        // scan as failed.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startPreview()
        } else {
            fail("no camera permission")
        }
    }

    /**
     * startPreview is called from the permission result, onResume and surfaceChanged because any
     * of them may come last; its guards make the extra calls no-ops.
     */
    override fun onResume() {
        super.onResume()
        startPreview()
    }

    /**
     * The camera is freed while paused, and onResume opens it again.
     */
    override fun onPause() {
        releaseCamera()
        super.onPause()
    }

    override fun onDestroy() {
        decoder.shutdownNow()
        super.onDestroy()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.holder = holder
    }

    /**
     * surfaceCreated only stores the holder; the preview starts here.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        this.holder = holder
        startPreview()
    }

    /**
     * The camera is released because its preview display surface is gone.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.holder = null
        releaseCamera()
    }

    /** Opens the back camera onto the preview once the surface and the permission are there. */
    private fun startPreview() {
        val surface = holder ?: return
        if (camera != null || finished ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) return
        try {
            camera = Camera.open().apply {
                // Only the shown preview is turned to portrait; the bytes passed to onPreviewFrame
                // keep the sensor's orientation.
                setDisplayOrientation(90)
                setPreviewDisplay(surface)
                setPreviewCallback(this@QrCodeActivity)
                startPreview()
            }
            // Read after the preview has started; frames that arrive before this line see a null
            // size and are skipped.
            previewSize = camera?.parameters?.previewSize
        } catch (e: Exception) {
            YXTLog.e(TAG, "camera not opened: $e")
            // Frees a camera that opened but failed later, before the scan is reported as failed.
            releaseCamera()
            fail("camera not opened")
        }
    }

    private fun releaseCamera() {
        camera?.apply {
            // The callback is cleared before stopping, so no frame reaches a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera) {
        val size = previewSize
        if (data == null || size == null || decoding || finished) return
        decoding = true
        decoder.execute {
            val text = try {
                // The default NV21 frame starts with its width×height luminance bytes, which is
                // all this source reads, e.g. 1280×720 reads 921600 bytes; the crop is the whole
                // frame, unmirrored.
                val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
                QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
            } catch (e: ReaderException) {
                null
            }
            // The flag is reset before posting the result, so a later frame can decode meanwhile;
            // onCodeRead's finished check keeps a second read from acting.
            decoding = false
            if (text != null) runOnUiThread { onCodeRead(text) }
        }
    }

    private fun onCodeRead(text: String) {
        if (finished) return
        finished = true
        releaseCamera()
        YXTLog.i(TAG, "code read for meeting $meetingId: $text")
        // Success is told before the login page opens; with no styleUpime or no callback, nothing
        // is told.
        UpimeParamsUtil.instance.styleUpime?.scanCodeFinishCallBack?.onScanSuccess(text, meetingId)
        val page = Bundle()
        page.putString("url", text)
        page.putBoolean("has_meeting_id", !meetingId.isNullOrEmpty())
        // The page is named by class within this app's own package, so the intent resolves only if
        // that class is in the app.
        startActivity(Intent().setClassName(this, LOGIN_PAGE).putExtra("scan_type_login", page))
        finish()
    }

    private fun fail(message: String) {
        if (finished) return
        finished = true
        // The message is "failed" joined without a space, e.g. "failedcancelled" or "failedno
        // camera permission".
        UpimeParamsUtil.instance.styleUpime?.scanCodeFinishCallBack?.onScanFailed("failed$message", meetingId)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The cancel is reported before the default back handling closes the activity; after a
        // code has been read, fail does nothing.
        fail("cancelled")
        super.onBackPressed()
    }

    companion object {
        private const val TAG = "QrCodeActivity"
        private const val KEY_MEETING_ID = "scan_meeting_id"
        /**
         * Only matched against the requestCode in onRequestPermissionsResult.
         */
        private const val REQUEST_CAMERA = 23
        /** The scan-to-login page of the app module. */
        private const val LOGIN_PAGE = "com.briretix.student.lib.login.qrcode.WebActivity"
    }
}
