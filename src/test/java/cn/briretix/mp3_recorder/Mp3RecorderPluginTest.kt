/*
 * Drives the mp3_recorder method channel of the cached Flutter engine the way Dart would, under
 * Robolectric, with the microphone permission granted before each test. call sends one method
 * call, then steps the main looper until a result arrives or 10 s of real time pass. The single
 * test records into one file with init, start, pause, resume and stop, then measures it, cuts it
 * and reads free space.
 */
package cn.briretix.mp3_recorder

import android.Manifest
import android.os.Looper
import cn.briretix.bridge.FlutterModule
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/** The MP3 recorder plugin on the board's engine, called as the Dart recorder does. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class Mp3RecorderPluginTest {
    private lateinit var engine: FlutterEngine

    @Before
    fun grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        engine = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!
    }

    private fun call(method: String, args: Any?): Any? {
        // The sentinel tells "no reply yet" apart from a reply of null, which also ends the loop;
        // on timeout the sentinel itself is returned, so the assertion shows it.
        var answer: Any? = "no answer"
        engine.dartExecutor.invokeFromDart("mp3_recorder", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        val end = System.currentTimeMillis() + 10_000
        while (answer == "no answer" && System.currentTimeMillis() < end) {
            // The start waits for data by polling on the main looper every 50 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // idleFor moves only the looper's clock, so the sleep lets real time pass toward the
            // 10 s deadline.
            Thread.sleep(10)
        }
        return answer
    }

    @Test
    fun recordsPausesResumesCutsAndMeasures() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "lesson/voice.mp3")
        assertEquals(0, call("init", file.path))
        val started = call("start", null)
        assertTrue("$started", started is Int && started > 0)
        Thread.sleep(300)
        val paused = call("pause", null) as Int
        // The answers only grow: resume is at least pause, and stop, 300 ms later, is above pause.
        assertTrue(call("resume", null) as Int >= paused)
        Thread.sleep(300)
        val stopped = call("stop", null) as Int
        assertTrue("$stopped > $paused", stopped > paused)

        val rms = call("averageRms", file.path)
        assertNotNull(rms)
        assertTrue("$rms", (rms as Double) in 0.0..1.0)

        // The cutter opens the file again; cutting at 0 s leaves no frame.
        assertEquals(stopped, call("cutter", file.path))
        // The cutter, opened on the recorded file, answered the same value stop returned; cutting
        // at 0 then leaves a duration of 0.
        call("cut", 0)
        assertEquals(0, call("duration", null))
        ShadowStatFs.registerStats("/", 100, 50, 40)
        // With stats of 100 blocks, 50 free and 40 available, getFreeSpace must report the 40
        // available blocks times BLOCK_SIZE, not the 50 free.
        assertEquals(40L * ShadowStatFs.BLOCK_SIZE, (call("getFreeSpace", null) as Number).toLong())
    }
}
