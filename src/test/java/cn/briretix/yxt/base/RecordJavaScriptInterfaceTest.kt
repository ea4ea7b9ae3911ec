/*
 * Drives the page's microphone recorder through RecordJavaScriptInterface and checks the
 * JavaScript that WebViewWrapper evaluates on its WebView. The steps must run in order. The
 * permission is first denied and the refusal checked. It is then granted, and a start and stop
 * pair runs, and only the stop answer carries the recording.
 */
package cn.briretix.yxt.base

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import cn.briretix.yxt.web.wrapper.WebViewWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordJavaScriptInterfaceTest {

    /**
     * The bridge argument is a JSON array holding one string, which is itself JSON naming the
     * page's success and failure callbacks; each expected script passes one of those names back as
     * the first argument of window.__record_callback.
     */
    private val page = "[\"{\\\"onSuccess\\\":\\\"recOk\\\",\\\"onFailed\\\":\\\"recFail\\\"}\"]"

    /** The page's recorder: refused without the microphone, then records an mp3 and hands its path back. */
    @Test
    fun pageRecordsAnMp3OnceTheMicrophoneIsAllowed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val wrapper = WebViewWrapper.create(activity, root, Any(), "https://page.example/record")
        // The cast assumes WebViewWrapper.create added its WebView as the first child of root; the
        // test fails here if it did not.
        val web = shadowOf(root.getChildAt(0) as WebView)
        val recorder = RecordJavaScriptInterface(activity, wrapper)

        shadowOf(activity).denyPermissions(Manifest.permission.RECORD_AUDIO)
        recorder.startNativeRecorder(page)
        // The answers are posted to the main looper, so it has to be idled before
        // lastEvaluatedJavascript shows them.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:window.__record_callback(\"recFail\",{\"message\":\"请开启录音权限\",\"status\":1});",
            web.lastEvaluatedJavascript)

        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO)
        recorder.startNativeRecorder(page)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:window.__record_callback(\"recOk\",{});", web.lastEvaluatedJavascript)
        // The pause gives the recorder time to capture audio, so the stop answer has data to
        // encode.
        Thread.sleep(300)
        recorder.stopNativeRecorder(page)
        shadowOf(Looper.getMainLooper()).idle()
        val stopped = web.lastEvaluatedJavascript
        assertTrue(stopped.startsWith("javascript:window.__record_callback(\"recOk\",{\"duration\":"))
        // The mp3 comes back to the page base64-encoded; it starts with an MPEG frame sync (0xFFFB -> "//s").
        assertTrue(stopped.contains("\"data\":\"\\/\\/"))
    }
}
