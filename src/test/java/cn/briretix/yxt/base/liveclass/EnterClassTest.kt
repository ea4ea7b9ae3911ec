package cn.briretix.yxt.base.liveclass

import android.os.Looper
import cn.briretix.Globals
import cn.briretix.bridge.FlutterModule
import cn.briretix.upime.ClassConfig
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.http.model.liveclass.event.LiveExitEvent
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity
import com.briretix.student.lib.MainScreenServer
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.idleUntil

/** A class's enter button: meeting, members, the classroom, and the board's requests answered by the app. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EnterClassTest {
    private var server: StubServer? = null
    private val exits = mutableListOf<LiveExitEvent>()
    private val exitSubscriber = object {
        @Subscribe
        fun onExit(event: LiveExitEvent) { exits.add(event) }
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(exitSubscriber)
        server?.stop()
    }

    private val dart get() = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!.dartExecutor

    private fun callFromDart(method: String, args: Any?): Any? {
        var answer: Any? = "no answer"
        dart.invokeFromDart("upimeMethod", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        idleUntil { answer != "no answer" }
        return answer
    }

    @Test
    fun teacherEntersTheClassAndTheBoardReachesTheAppsServices() {
        server = MainScreenServer.start("tea2001")
        EventBus.getDefault().register(exitSubscriber)
        val app = RuntimeEnvironment.getApplication()
        EnterClassManager.instance.enterClass(app, EnterClassManager.ClassParams(orgId = 1, classId = 9001, name = null, taskGen = 0))
        var started: android.content.Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(FlutterUpimeActivity::class.java.name, started!!.component!!.className)
        val config = Globals.upimeConfig as ClassConfig
        assertTrue(config.classURL, config.classURL.contains("meetingId=m9001"))
        assertEquals(listOf("speaker", "listener", "listener", "listener"), config.classMember.map { it.role })
        assertEquals("A1B2C3", config.inviteCode)

        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, started).setup()
        dart.invokeFromDart("upimeMethod", "ready", null, null)
        shadowOf(Looper.getMainLooper()).idle()

        // Browser home: a favourite is added on the server and comes back with the fetch.
        val added = callFromDart("addBrowserHomeFavorite", mapOf("name" to "数学", "url" to "https://math.example")) as Map<*, *>
        assertEquals(true, added["success"])
        val home = callFromDart("fetchBrowserHomeData", null) as Map<*, *>
        assertEquals(1, home["kind"])
        assertEquals("数学", ((home["favorites"] as List<*>)[0] as Map<*, *>)["name"])
        val customInfo = callFromDart("getCustomInfo", "m9001") as Map<*, *>
        assertEquals(true, customInfo["canOpenAudio"])

        // The class ends (exec event 2): exit code 3 reaches the app as LiveExitEvent.
        callFromDart("ctrl", mapOf("message" to listOf(3000, 2)))
        idleUntil { exits.isNotEmpty() }
        assertEquals(3, exits[0].exitCode)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
