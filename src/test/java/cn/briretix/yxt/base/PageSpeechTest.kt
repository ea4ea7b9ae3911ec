/*
 * Opens the homework page inside `FragmentContainerActivity` against a stub main-screen server,
 * then plays a Chinese text-to-speech exchange through Robolectric's TextToSpeech shadow. The test
 * calls the page's bridge methods directly, each with a JSON array of arguments. It reads the
 * page's replies as the last script evaluated in its WebView, after idling the main looper. The
 * availability check must come first, because it creates the speech engine instance that the test
 * then initialises and that `speakTTS` speaks through.
 */
package cn.briretix.yxt.base

import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.webkit.WebView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.homework.ZyFragmentNew
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import stubserver.StubServer
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PageSpeechTest {

    /**
     * Nullable so that `tearDown` stops a server only if one was started.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * A page reads a question aloud: it asks whether speech is there (the engine ready, Chinese
     * voice installed), speaks, and hears the end.
     */
    @Test
    fun pageChecksSpeechAndHearsTheQuestionReadAloud() {
        server = MainScreenServer.start("stu1001")
        val app = RuntimeEnvironment.getApplication()
        // These extras choose the fragment the container shows and hide its title bar.
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("no_title_bar", true)
                .putExtra("fragment_content", "fragment_my_homework")).setup().get()
        val page = host.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val web = shadowOf(page.webView.view as WebView)
        fun lastCall(): String {
            // Idling lets queued script evaluations run before the last one is read.
            shadowOf(Looper.getMainLooper()).idle()
            return web.lastEvaluatedJavascript
        }

        // Chinese must be registered as available before the check, so the page finds the voice
        // installed.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA)
        page.isTTSAvailable("""[{"cb":"ttsCb"}]""")
        // The last instance created is the one `isTTSAvailable` just built.
        val engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow does not initialise on its own; firing `SUCCESS` here leads the page to
        // answer `ttsCb` with code 0.
        engine.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("javascript:window.__record_callback(\"ttsCb\",{\"code\":0});", lastCall())

        // The `cb` and `onEnd` fields name the callbacks for the start and the end of speech; the
        // end is reported with code 1.
        page.speakTTS("""[{"text":"下列哪个数是负数？","cb":"startCb","onEnd":"endCb"}]""")
        assertEquals("下列哪个数是负数？", engine.lastSpokenText)
        // The engine speaks the utterance through to its end.
        assertEquals("javascript:window.__record_callback(\"endCb\",{\"code\":1});", lastCall())
    }
}
