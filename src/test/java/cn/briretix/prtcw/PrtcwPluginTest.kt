/*
 * Exercises the prtcw plugin attached to the cached board engine under Robolectric. Dart's calls
 * come in through invokeFromDart on the "prtcw" channel. Each call the plugin sends to Dart on
 * that channel is caught by a Dart handler, answered with null and logged in toDart for sent to
 * read. Before each test FlutterApi is bound to a channel on this engine so those calls reach the
 * handler; after each test the RTC engine is released and LocalChannels reset, so no room or
 * remote user carries over. The tests cover the engine's lifecycle and events, control messages
 * that change UserManager, overlay views, avatar tiles and platform video views.
 */
package cn.briretix.prtcw

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.TextureView
import cn.briretix.bridge.FlutterModule
import cn.briretix.prtcw.views.horizontallist.HorizontalListHeadView
import io.agora.rtc2.LocalChannels
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration
import testsupport.tap

/** The RTC plugin on the board's engine, with the Dart side played through the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrtcwPluginTest {
    private lateinit var engine: FlutterEngine
    /** What the plugin sent to Dart, by method. */
    private val toDart = mutableListOf<Pair<String, Any?>>()

    @Before
    fun playDart() {
        engine = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!
        // The plugin's commands go out on the channel of the engine it attached to last (another
        // test's evaluate engine, say): here it speaks for the board's engine, as in a class.
        FlutterApi.init(RuntimeEnvironment.getApplication(), MethodChannel(engine.dartExecutor, "prtcw"))
        engine.dartExecutor.setDartHandler("prtcw") { call, result ->
            toDart.add(call.method to call.arguments)
            result.success(null)
        }
    }

    @After
    fun release() {
        // This runs even when a test has already released the engine, as
        // agoraEngineJoinsPublishesAndReportsEvents does, so release is called a second time
        // there.
        call("releaseEngine", null)
        LocalChannels.reset()
    }

    /**
     * Runs the tasks due now on the main looper; delayed ones wait for idleFor.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * There is no wait loop here, so a reply that comes only after idle() leaves "no answer" as
     * the result.
     */
    private fun call(method: String, args: Any?): Any? {
        var answer: Any? = "no answer"
        engine.dartExecutor.invokeFromDart("prtcw", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        idle()
        return answer
    }

    /**
     * Arguments of each call to Dart with this method, oldest first, so last() is the newest.
     */
    private fun sent(method: String) = toDart.filter { it.first == method }.map { it.second }

    /** A finger's touch on [view] through its window (a tile takes gestures, not clicks), confirmed as a single tap. */
    private fun touch(view: android.view.View) {
        // The view's centre in window coordinates, which is what the root view's
        // dispatchTouchEvent takes.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = android.os.SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        // An up 50 ms after the down at the same point, then 400 ms of looper time, longer than
        // the double-tap wait, so the gesture is confirmed as a single tap.
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
    }

    @Test
    fun agoraEngineJoinsPublishesAndReportsEvents() {
        assertEquals(true, call("createEngine", listOf("app-id", 2)))
        assertEquals(null, call("initEngine", listOf("class1", "listener", true)))
        for (events in listOf("subscribeVolumeEvents", "subscribeConnectStateEvents", "subscribeDeviceStateEvents")) {
            call(events, null)
        }
        assertEquals(true, call("join", listOf("1001", "token", "room1")))

        // Remote user 2002 in room1 speaks at 255. After 3 s of looper time, some onVolumeStats
        // map must hold "2002" to 100, so 255 in is reported as 100.
        LocalChannels.addRemoteUser("room1", 2002, true)
        LocalChannels.setRemoteVolume("room1", 2002, 255)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(sent("onVolumeStats").toString(), sent("onVolumeStats").any { (it as Map<*, *>)["2002"] == 100 })
        assertEquals(true, call("muteRemoteAudioStream", listOf("2002", true)))

        // An audience member goes on stage: the role change reaches Dart as [old, new].
        assertEquals(true, call("toggleMyRole", listOf(0)))
        // toggleMyRole(0) taken from role 1 arrives as the IntArray [1, 0], old role first.
        assertEquals(listOf(1, 0), (sent("onRoleChanged").last() as IntArray).toList())
        assertEquals(true, call("muteLocalAudioStream", listOf(false)))

        call("releaseEngine", null)
        // Release sends onExitRoom once with true; after it muteLocalAudioStream answers null,
        // where it answered true while joined.
        assertEquals(listOf(true), sent("onExitRoom"))
        assertEquals(null, call("muteLocalAudioStream", listOf(true)))
    }

    @Test
    fun aBoardOpenedAfterTheLastOneClosedCreatesItsEngine() {
        assertEquals(true, call("createEngine", listOf("app-id", 2)))
        // The board closes: the plugin is detached and releases the engine on a thread of its own.
        engine.plugins.remove(PrtcwPlugin::class.java)
        val until = System.currentTimeMillis() + 5000
        // Polls every 20 ms, for at most 5 s, until the release thread clears Engines.engine, so
        // the next createEngine does not meet the old engine.
        while (Engines.engine != null && System.currentTimeMillis() < until) Thread.sleep(20)
        // The next board's plugin asks for the TRTC engine.
        engine.plugins.add(PrtcwPlugin())
        // With 3 as the second argument, the new plugin must build an engine of the class checked
        // below.
        assertEquals(true, call("createEngine", listOf("app-id", 3)))
        assertTrue(Engines.engine.toString(), Engines.engine is cn.briretix.rtcs.trtc.TrtcEngine)
    }

    @Test
    fun initEngineTakesTheLowLatencyDelayAsADouble() {
        assertEquals(true, call("createEngine", listOf("app-id", 2)))
        // The twelve-argument form; join succeeding afterwards shows initEngine took the last
        // value, 1500.0, as a Double.
        assertEquals(null, call("initEngine", listOf("class1", "listener", true, listOf(1280, 720), listOf(320, 180),
            true, false, 15, false, false, true, 1500.0)))
        assertEquals(true, call("join", listOf("1001", "token", "room1")))
    }

    @Test
    fun nativeOverlaysTakeTheBoardsControlCommands() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The overlay is added to this activity's window, where findViewWithTag on the decor view
        // finds it by its view_id.
        engine.activityControlSurface.attachToActivity(activity)
        assertEquals(true, call("createEngine", listOf("app-id", 2)))

        val shown = call("showViewInFlutter", mapOf("x" to 10.0, "y" to 20.0, "width" to 300.0, "height" to 80.0, "mode" to 1))
        val viewId = (shown as Map<*, *>)["view_id"] as String
        assertNotNull(activity.window.decorView.findViewWithTag<android.view.View>(viewId))

        // This message sets UserManager's isExceedMediaCount, and control answers null.
        assertEquals(null, call("control", mapOf("message" to listOf(2004, 0, 10, 4, 1, 1, 1))))
        assertTrue(UserManager.getInstance().isExceedMediaCount)
        // A 2014 message naming this user as a speaker makes isSelfManager true.
        call("control", mapOf("message" to listOf(2014, "stu1", "学生一", "speaker")))
        assertTrue(UserManager.getInstance().isSelfManager)

        // Removal answers with the same view_id, and the view is gone from the window.
        assertEquals(mapOf("view_id" to viewId), call("removeViewInFlutter", mapOf("view_id" to viewId)))
        assertEquals(null, activity.window.decorView.findViewWithTag<android.view.View>(viewId))
    }

    /** The board's avatar strip, shown on an activity, with the teacher tea1 as this user. */
    private fun showAvatarStripAsTeacher(): HorizontalListHeadView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        engine.activityControlSurface.attachToActivity(activity)
        assertEquals(true, call("createEngine", listOf("app-id", 2)))
        val shown = call("showViewInFlutter", mapOf("x" to 0.0, "y" to 0.0, "width" to 640.0, "height" to 360.0, "mode" to 1)) as Map<*, *>
        // The strip is found by the view_id tag; the 2014 message after it makes tea1 this user.
        val strip = activity.window.decorView.findViewWithTag<HorizontalListHeadView>(shown["view_id"])
        call("control", mapOf("message" to listOf(2024, listOf(0, 40), listOf(640, 320))))
        call("control", mapOf("message" to listOf(2014, "tea1", "陈老师", "speaker")))
        return strip
    }

    /** The board's users: the student's microphone is open (status1 bit 1), the teacher is self. */
    private fun sendTheBoardsUsers() {
        // There are two rows of fourteen fields; the fifth, 1001 or 1002, is the id by which the
        // 2013 messages in the tile test move stu1's tile.
        call("control", mapOf("message" to listOf(2010, listOf(
            listOf("stu1", "张小明", "listener", 3, 1001, 0, 1, 0, null, 0, false, false, null, false),
            listOf("tea1", "陈老师", "speaker", 0, 1002, 0, 0, 0, null, 0, false, true, null, false)))))
    }

    @Test
    fun avatarTilesShowTheBoardsUsersAndSendTheirCommands() {
        val strip = showAvatarStripAsTeacher()
        sendTheBoardsUsers()
        val tile = strip.getTile("stu1")
        assertEquals("张小明", tile.findViewById<android.widget.TextView>(R.id.tvName).text)

        // The teacher switches the student's microphone off, then (once the board says it is off) on,
        // from the buttons that a touch on the tile opens.
        fun micButton(): android.view.View {
            val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
            // If an earlier tap left the popup open, its button is reused; otherwise a touch on
            // the tile opens a new popup.
            if (popup?.isShowing == true) return popup.contentView.findViewById(R.id.ivVoice)
            touch(tile)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.ivVoice)
        }
        tap(micButton())
        idle()
        // The first tap sends [2021, "stu1", 1]; once the 2011 message reports stu1 with 0, the
        // same button sends [2020, "stu1", 1] instead.
        assertEquals(listOf(2021, "stu1", 1), (sent("control").last() as Map<*, *>)["message"])
        call("control", mapOf("message" to listOf(2011, 3, listOf(listOf("stu1", 0)))))
        tap(micButton())
        idle()
        assertEquals(listOf(2020, "stu1", 1), (sent("control").last() as Map<*, *>)["message"])

        // A location with a size takes the tile out onto the board, one without brings it back.
        call("control", mapOf("message" to listOf(2013, 1001, listOf(100, 50), listOf(320, 180), 1)))
        // After the first 2013 message, with [320, 180] and 1 last, the tile is still a child of
        // the strip; after the second, with [0, 0] and 2 last, it has another parent.
        assertTrue(tile.parent === strip)
        call("control", mapOf("message" to listOf(2013, 1001, listOf(0, 0), listOf(0, 0), 2)))
        assertTrue(tile.parent !== strip && tile.parent != null)
        call("control", mapOf("message" to listOf(2012, listOf("stu1"))))
        // A 2012 message listing stu1 removes the user: the strip has no such tile, and the tile
        // has no parent.
        assertEquals(null, strip.getTile("stu1"))
        assertEquals(null, tile.parent)
    }

    @Test
    fun aTopicDiscussionOffersNoFullScreenForAStudentsTile() {
        val strip = showAvatarStripAsTeacher()
        call("control", mapOf("message" to listOf(2015, 1))) // the class is a topic discussion
        sendTheBoardsUsers()
        touch(strip.getTile("stu1"))
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        assertEquals(android.view.View.VISIBLE, popup.findViewById<android.view.View>(R.id.ivVoice).visibility)
        assertEquals(android.view.View.GONE, popup.findViewById<android.view.View>(R.id.ivFullScreen).visibility)
        engine.activityControlSurface.detachFromActivity()
    }

    @Test
    fun videoViewsShowTheEnginesViewsAndWaitForTheFirstFrame() {
        call("createEngine", listOf("app-id", 2))
        call("initEngine", listOf("class1", "listener", true))
        call("join", listOf("1001", "token", "room1"))
        val context = RuntimeEnvironment.getApplication()
        // View id 7 with creation params ["2002", 0, null, null, true]; the view must be the very
        // TextureView the engine holds for user "2002", stream 0.
        val video = engine.platformViewsController.createView(context, "prtcwview", 7, listOf("2002", 0, null, null, true))
        assertTrue(video.view is TextureView)
        assertTrue(video.view === Engines.engine.getVideoView("2002", 0))

        var firstFrame: Any? = "waiting"
        // The call goes to the view's own channel, prtcw/video_view/7; disposing the view answers
        // it with false.
        engine.dartExecutor.invokeFromDart("prtcw/video_view/7", "waitForFirstFrame", null, object : MethodChannel.Result {
            override fun success(result: Any?) { firstFrame = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        idle()
        assertEquals("waiting", firstFrame) // no frame is drawn here
        engine.platformViewsController.disposeView(7)
        idle()
        assertEquals(false, firstFrame)

        val placeholder = engine.platformViewsController.createView(context, "prtcw_placeholder_view", 8, null)
        // The placeholder view's background is a ColorDrawable of Color.TRANSPARENT.
        assertEquals(Color.TRANSPARENT, (placeholder.view.background as ColorDrawable).color)
    }
}
