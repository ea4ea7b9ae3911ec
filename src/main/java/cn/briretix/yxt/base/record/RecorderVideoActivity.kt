/*
 * Starts the camera app's video capture into a file and reports that file's path back only when
 * the capture succeeded and wrote data; in every other case it ends cancelled. videoPath is shared
 * by onCreate, onSaveInstanceState and onActivityResult, so it survives the activity being
 * recreated while the camera app is open.
 */
package cn.briretix.yxt.base.record

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import cn.briretix.yxt.util.file.FileUtils
import java.io.File

/**
 * Records one video for the homework editor with the device's camera app, at most the given
 * length, into the path the caller passed (RecordVideo.VIDEO_RECORD_PATH) or a new file under
 * insertedfiles/video; the path comes back in RecordVideo.RECORD_EXTEA_PATH.
 */
class RecorderVideoActivity : Activity() {

    private lateinit var videoPath: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the saved path is taken back and capture is not started again, since the
        // earlier capture's result is still to come.
        val restored = savedInstanceState?.getString(STATE_VIDEO_PATH)
        if (restored != null) {
            videoPath = restored
            return
        }
        val given = intent.getStringExtra(RecordVideo.VIDEO_RECORD_PATH)
        videoPath = if (given.isNullOrEmpty()) FileUtils.getVideoFilePath(this) else given
        File(videoPath).parentFile?.mkdirs()
        // The camera app gets a content URI with read and write grants instead of a file path.
        val output = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(videoPath))
        // The limit is given in seconds: the default of 5 minutes becomes 300.
        val capture = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, output)
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra(EXTRA_MAX_LENGTH, 5) * 60)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // When no app can handle the capture, the activity returns cancelled at once.
        try {
            startActivityForResult(capture, CAPTURE_REQUEST_CODE)
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_VIDEO_PATH, videoPath)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK with an empty or missing file (length 0) still counts as cancelled.
        if (resultCode == RESULT_OK && File(videoPath).length() > 0) {
            setResult(RESULT_OK, Intent().putExtra(RecordVideo.RECORD_EXTEA_PATH, videoPath))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val EXTRA_MAX_LENGTH = "max_length_minutes"
        private const val CAPTURE_REQUEST_CODE = 1
        private const val STATE_VIDEO_PATH = "video_path"

        /** Builds the recorder's intent (max length in minutes) and hands it to launch. */
        fun toRecorderVideoActivity(activity: Activity, maxLength: Int, launch: (Intent) -> Unit) {
            // The caller decides how to start the intent, so it can collect the result in its own
            // way.
            launch(Intent(activity, RecorderVideoActivity::class.java).putExtra(EXTRA_MAX_LENGTH, maxLength))
        }
    }
}
