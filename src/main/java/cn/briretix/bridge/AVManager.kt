/*
 * The classroom's audio and video state on the native side. The RTC engine itself runs in the
 * prtcw plugin that the board drives; the board reports the engine in use ({message: ["engine",
 * index]}, 3 = TRTC) and this keeps the local camera state that the classroom screen changes
 * (pausing the preview while mobile teaching scans a code, muting the local video).
 */
package cn.briretix.bridge

import android.content.Context
import cn.briretix.server.ServiceCallback
import com.briretix.plogger.upime.UpimeLog

class AVManager private constructor() : ServiceCallback {
    private var engineIndex = 0
    var isPreviewPaused = false
        private set
    var isLocalVideoMuted = false
        private set

    fun init(context: Context) {
        isPreviewPaused = false
        isLocalVideoMuted = false
    }

    fun isTrtcEngine(): Boolean = engineIndex == TRTC_ENGINE

    fun pausePreviewInMobileTeach() {
        isPreviewPaused = true
        UpimeLog.i(TAG, "preview paused for mobile teaching")
    }

    fun muteLocalVideoStream() {
        isLocalVideoMuted = true
        UpimeLog.i(TAG, "local video muted")
    }

    fun release() {
        engineIndex = 0
        isPreviewPaused = false
        isLocalVideoMuted = false
    }

    override fun onCommand(method: String, message: List<Any?>) {
        if (message.firstOrNull() == "engine") {
            engineIndex = (message.getOrNull(1) as? Number)?.toInt() ?: 0
        }
    }

    companion object {
        private const val TAG = "AVManager"
        private const val TRTC_ENGINE = 3
        private val INSTANCE = AVManager()

        @JvmStatic
        fun getInstance(): AVManager = INSTANCE
    }
}
