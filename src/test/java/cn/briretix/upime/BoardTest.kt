/*
 * Runs the board SDK end to end under Robolectric. playDart sets one Dart handler on each of the
 * cached engine's upimeMethod and briretix_inner_module channels; each handler logs every call the
 * app makes in dartCalls and answers with fixed values. callFromDart plays a call from Dart and
 * idles the main looper. Classroom tests launch through styleUpime the way the host app does,
 * build the started activity and send ready. They then drive the board with ctrl events through
 * event, and check the dealTool and control calls sent back and the exit codes given to the
 * listener. Further tests cover prepare and mini lessons, playback, upload, the homework page and
 * the separate evaluate engine.
 */
package cn.briretix.upime

import android.content.Intent
import android.os.Looper
import android.widget.Button
import cn.briretix.bridge.FlutterModule
import cn.briretix.yxt.util.upime.UpimeParamsUtil
import com.briretix.plasoliveclassandroidsdk.MiniLessonActivity
import com.briretix.plasoliveclassandroidsdk.PlayerActivity
import com.briretix.plasoliveclassandroidsdk.R
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity
import com.briretix.plasoliveclassandroidsdk.newupime.PrepareLessonActivity
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import testsupport.tap

/** The board SDK as the app starts it, with the Dart side played through the engine stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class BoardTest {
    private lateinit var dart: DartExecutor
    /** What the app asked the Dart side for, by channel and method. */
    private val dartCalls = mutableListOf<Pair<String, Any?>>()

    @Before
    fun playDart() {
        dart = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!.dartExecutor
        for (channel in listOf("upimeMethod", "briretix_inner_module")) {
            dart.setDartHandler(channel) { call, result ->
                dartCalls.add("$channel/${call.method}" to call.arguments)
                // Fixed answers: getDraftList gives one draft with duration 60,
                // showPdfUnparsedConfirm gives true, and every other method gives null, so each of
                // the app's calls to Dart completes.
                result.success(when (call.method) {
                    "getDraftList" -> listOf(mapOf("name" to "第一课", "duration" to 60))
                    "showPdfUnparsedConfirm" -> true
                    else -> null
                })
            }
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Dart calls method on channel; returns what the app answered. */
    private fun callFromDart(channel: String, method: String, args: Any?): Any? {
        // The sentinel tells a missing reply from a reply of null; idle runs only the tasks due
        // now, so a later reply also leaves the sentinel.
        var answer: Any? = "no answer"
        dart.invokeFromDart(channel, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error $errorCode" }
            override fun notImplemented() { answer = "notImplemented" }
        })
        idle()
        return answer
    }

    /** Launches a live class as the app does, noting each exit code in [exits]; answers the screen it starts. */
    private fun launchClass(config: ClassConfig, exits: MutableList<Int> = mutableListOf()): Intent {
        // launchLiveClass must answer true; the listener keeps only exit codes, and the started
        // intent is returned for the test to build with Robolectric.
        assertTrue(UpimeParamsUtil.instance.styleUpime!!.launchLiveClass(config, object : ILiveClassListener {
            override fun onLiveClassReady(upimeBoard: UpimeBoard) {}
            override fun onExited(exitCode: Int, meetingId: String?) { exits.add(exitCode) }
            override fun onSkinChanged(skinId: Int) {}
            override fun onUpimeBoardSaved(context: android.content.Context?, upimeBoardData: UpimeBoardData?, callback: IBoardCallback?) {}
        }))
        // nextStartedActivity takes the intent off Robolectric's queue, so each launch reads its
        // own.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /**
     * Wraps a board event as a ctrl message: event(9, 2, 3) sends {"message": [3000, 9, 2, 3]}.
     */
    private fun event(code: Int, vararg data: Any?) =
        callFromDart("upimeMethod", "ctrl", mapOf("message" to listOf(3000, code, *data)))

    @Test
    fun startRunsTheBoardEngineAndAnswersDartRequests() {
        val upime = UpimeParamsUtil.instance.styleUpime
        assertNotNull(upime)
        // The board engine runs Dart's "main" entry point and has all three plugins below
        // registered.
        assertEquals("main", dart.dartEntrypoint!!.dartEntrypointFunctionName)
        val plugins = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!.plugins
        assertTrue(plugins.has(cn.briretix.prtcw.PrtcwPlugin::class.java))
        assertTrue(plugins.has(cn.briretix.mp3_recorder.Mp3RecorderPlugin::class.java))
        assertTrue(plugins.has(cn.briretix.upime_common_native.UpimeCommonNativePlugin::class.java))

        val url = callFromDart("upimeMethod", "getWebviewUrl", WebviewObject.TYPE_TEACH_MATERIAL) as String
        assertTrue(url, url.contains("teachingMaterial"))
        // An unknown local name is answered with the error code Failure, while a URL comes back
        // unchanged.
        assertEquals("error Failure", callFromDart("upimeMethod", "getExtFileName", "no-such-file"))
        assertEquals("https://cdn.example/a.pdf", callFromDart("upimeMethod", "getExtFileName", "https://cdn.example/a.pdf"))
        val sign = callFromDart("upimeMethod", "getSignQuery", mapOf("b" to "2", "a" to "1")) as String
        // Keys are sorted before joining, so {b: 2, a: 1} gives "a=1&b=2", followed by the
        // access_token parameter.
        assertTrue(sign, sign.startsWith("a=1&b=2&access_token="))
        assertEquals(1, callFromDart("upimeMethod", "_sendBugReport", mapOf("categories" to listOf("audio"))))
        assertEquals("notImplemented", callFromDart("upimeMethod", "unknownRequest", null))
        val pdf = File(RuntimeEnvironment.getApplication().cacheDir, "lesson.pdf").apply { writeText("%PDF") }
        assertEquals(pdf.path, callFromDart("upimeMethod", "getPreParseFileName", listOf("file://" + pdf.path, "pdf")))
        // Once the board is ready, the PDF confirm is the board's own dialog, whose answer comes back.
        callFromDart("upimeMethod", "ready", null)
        assertEquals(true, callFromDart("upimeMethod", "showPdfUnparsedConfirm", null))
    }

    @Test
    fun liveClassStartsTheBoardAndEndsWithTheClassExitCode() {
        val exits = mutableListOf<Int>()
        val config = ClassConfig().apply {
            // meetingId becomes the recorder's taskId below. The d_dimension 1600x900 sends the
            // launch to FlutterUpimeActivity; in boardOfAnotherRatioOpensTheOtherClassroom,
            // 1024x768 starts upimefActivity instead.
            classURL = "meetingId=m1&userType=speaker&d_dimension=1600x900"
            userName = "李老师"
            token = "t"
        }
        val intent = launchClass(config, exits)
        assertEquals(FlutterUpimeActivity::class.java.name, intent.component!!.className)

        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, intent).setup()
        // Both channels report ready before the recorder and setSize calls to Dart are checked.
        idle()
        callFromDart("briretix_inner_module", "ready", null)
        callFromDart("upimeMethod", "ready", null)
        // The recorder call carries the config's userName and the meetingId as taskId.
        val recorder = dartCalls.first { it.first == "briretix_inner_module/recorder" }.second as Map<*, *>
        assertEquals("李老师", recorder["userName"])
        assertEquals("m1", recorder["taskId"])
        assertTrue(dartCalls.any { it.first == "upimeMethod/setSize" })
        // A board event (upimeEvent) reaches the classroom's managers: the RTC engine chosen.
        callFromDart("upimeMethod", "upimeEvent", mapOf("name" to "engine", "value" to 3))
        assertTrue(cn.briretix.bridge.AVManager.getInstance().isTrtcEngine())
        // Released here so the chosen engine does not carry into later tests.
        cn.briretix.bridge.AVManager.getInstance().release()

        // Orientation (25) turns the screen; saving an image with no host answers a failure (39).
        event(25, 0)
        // Event 25 with 0 sets the activity's requested orientation to portrait.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().requestedOrientation)
        event(39, mapOf("path" to "/nowhere.png", "fileName" to "a.png"))
        // Event 39 asks to save /nowhere.png; with no host to take it, Dart gets
        // saveImageToMyFileResult with code 1.
        val saveAnswer = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        assertEquals("saveImageToMyFileResult", saveAnswer["name"])
        assertEquals(1, saveAnswer["code"])

        // Back asks first; the class ends (event 2) with exit code 3.
        controller.get().onBackPressed()
        // Back only opens the confirm dialog; the class stays open until event 2 ends it with exit
        // code 3 and finishes the activity.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_confirm_liveclass))
        event(2)
        assertEquals(listOf(3), exits)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun classEndsWithTheCodeOfTheBoardsEventOrOfTheExitDialog() {
        // Leaving (3) ends with 5 once the class is over and 2 otherwise; time over (4) with 1;
        // leaving the live connection (33) with 4; back, confirmed in the exit dialog, with 2.
        val cases = listOf(listOf(3, mapOf("code" to 1)) to 5, listOf(3, mapOf("code" to 0)) to 2,
            listOf(4) to 1, listOf(33) to 4, emptyList<Any>() to 2)
        // Each pair holds the event code with its extra data, then the expected exit code; an
        // empty list means back pressed and confirmed in the dialog. For example, [3, {code: 1}]
        // sends ctrl [3000, 3, {code: 1}] and must end with 5.
        for ((data, code) in cases) {
            val exits = mutableListOf<Int>()
            // Each case launches its own activity with a fresh exits list and destroys it, so one
            // case's exit cannot count for the next.
            val config = ClassConfig().apply { classURL = "meetingId=m5&userType=speaker&d_dimension=1600x900" }
            val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, launchClass(config, exits)).setup()
            if (data.isEmpty()) {
                controller.get().onBackPressed()
                tap(ShadowDialog.getLatestDialog().findViewById<Button>(R.id.button_confirm_liveclass))
            } else {
                // data[0] is the event code, and the rest is spread as its data.
                event(data[0] as Int, *data.drop(1).toTypedArray())
            }
            assertEquals("$data", listOf(code), exits)
            assertTrue(controller.get().isFinishing)
            controller.destroy()
        }
    }

    @Test
    fun refreshRestartsTheBoardOnAFreshEngineWithTheClassParameters() {
        val config = ClassConfig().apply { classURL = "meetingId=m6&userType=speaker&d_dimension=1600x900"; userName = "李老师" }
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, launchClass(config)).setup()
        idle()
        callFromDart("briretix_inner_module", "ready", null)
        callFromDart("upimeMethod", "ready", null)
        // Kept so the test can check by identity that the refresh replaced both the engine and the
        // board fragment.
        val engine = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)
        val board = controller.get().supportFragmentManager.fragments.single { it is io.flutter.embedding.android.FlutterFragment }

        // Refresh (28): a new engine and a new board fragment, whose Dart side gets the class again once ready.
        event(28)
        idle()
        // The cache now holds a different engine under the same name.
        assertTrue(engine !== FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME))
        assertTrue(board !== controller.get().supportFragmentManager.fragments.single { it is io.flutter.embedding.android.FlutterFragment })
        // The Dart handlers were set on the old engine's executor, so they are set again on the
        // new one. The log is cleared so single finds the one recorder call made after the
        // refresh.
        dartCalls.clear()
        playDart()
        callFromDart("briretix_inner_module", "ready", null)
        val recorder = dartCalls.single { it.first == "briretix_inner_module/recorder" }.second as Map<*, *>
        // The new board gets the same user name and task id m6 again.
        assertEquals(listOf("李老师", "m6"), listOf(recorder["userName"], recorder["taskId"]))
        controller.destroy()
    }

    @Test
    fun classroomPutsAlbumAndCameraPicturesOnTheBoardAndScreenshotsInTheAlbum() {
        val config = ClassConfig().apply { classURL = "meetingId=m7&userType=speaker&d_dimension=1600x900" }
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, launchClass(config)).setup()
        val activity = controller.get()
        callFromDart("upimeMethod", "ready", null)
        val cache = RuntimeEnvironment.getApplication().cacheDir

        // Album (9) for the chat, up to three pictures: both picked reach the chat.
        event(9, 2, 3)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Event 9 with 2 and 3 starts a picker that allows picking more than one picture.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val pictures = listOf("a.jpg", "b.jpg").map { File(cache, it).apply { writeText("jpg") } }
        // The picker's result lists both file URIs in its ClipData.
        val picked = Intent().apply {
            clipData = android.content.ClipData.newRawUri("", android.net.Uri.fromFile(pictures[0]))
                .apply { addItem(android.content.ClipData.Item(android.net.Uri.fromFile(pictures[1]))) }
        }
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked)
        idle()
        val album = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        // Both paths reach Dart in one insertImage call, with dstType 2, the same 2 that event 9
        // was sent with.
        assertEquals(listOf("insertImage", pictures.map { it.path }, 2), listOf(album["name"], album["paths"], album["dstType"]))

        // Camera (8): the photo goes onto the board, and the board hears that the camera closed (21).
        event(8, 1)
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // Event 8 with 1 starts the camera with an output Uri; the test writes three bytes there
        // as the photo and returns a result with no data.
        val output = camera.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        shadowOf(activity).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null)
        idle()
        // The board hears execState 21 through control. The photo arrives as insertImage with
        // dstType 1 and a file of exactly the three bytes written, so the picture is read from the
        // output Uri.
        assertEquals(mapOf("name" to "execState", "value" to 21), dartCalls.last { it.first == "upimeMethod/control" }.second)
        val photo = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        assertEquals(1, photo["dstType"])
        assertEquals(3L, File((photo["paths"] as List<*>)[0] as String).length())

        // Screenshot to the album (29): a PNG goes to the pictures, not to the board.
        val sent = dartCalls.size
        event(29)
        // Event 29 makes exactly one insert into the content resolver, with MIME type image/png.
        val saved = shadowOf(activity.contentResolver).insertStatements.single().contentValues
        assertEquals("image/png", saved.getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE))
        // Calls logged after the screenshot event hold no dealTool.
        assertTrue(dartCalls.drop(sent).none { it.first == "upimeMethod/dealTool" })
        controller.destroy()
    }

    @Test
    fun classroomKeepsToTheAlbumLimitAndToTheCameraPhotoThroughARecreate() {
        val config = ClassConfig().apply { classURL = "meetingId=m9&userType=speaker&d_dimension=1600x900" }
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, launchClass(config)).setup()
        callFromDart("upimeMethod", "ready", null)
        val cache = RuntimeEnvironment.getApplication().cacheDir

        // Album (9) for the chat, up to two pictures: of three picked, the first two reach the chat.
        event(9, 2, 2)
        val pick = shadowOf(controller.get()).nextStartedActivityForResult
        // Three files are picked against the limit of two set by the event above.
        val pictures = listOf("c.jpg", "d.jpg", "e.jpg").map { File(cache, it).apply { writeText("jpg") } }
        val picked = Intent().apply {
            clipData = android.content.ClipData.newRawUri("", android.net.Uri.fromFile(pictures[0])).apply {
                pictures.drop(1).forEach { addItem(android.content.ClipData.Item(android.net.Uri.fromFile(it))) }
            }
        }
        shadowOf(controller.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked)
        idle()
        val album = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        // Only the first two paths, in pick order, are sent.
        assertEquals(pictures.take(2).map { it.path }, album["paths"])

        // Camera (8) for the chat; Android recreates the classroom while the camera app is in front.
        event(8, 1)
        val camera = shadowOf(controller.get()).nextStartedActivityForResult
        val output = camera.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        controller.get().contentResolver.openOutputStream(output)!!.use { it.write(byteArrayOf(1, 2, 3)) }
        // The output Uri is written before the recreate. The result then goes to the new instance
        // with the saved requestCode, and that instance must still know where the photo is.
        controller.recreate()
        shadowOf(controller.get()).callOnActivityResult(camera.requestCode, android.app.Activity.RESULT_OK, null)
        idle()
        val photo = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        // The photo still becomes insertImage with dstType 1 and the three bytes written.
        assertEquals(listOf("insertImage", 1), listOf(photo["name"], photo["dstType"]))
        assertEquals(3L, File((photo["paths"] as List<*>)[0] as String).length())
        controller.destroy()
    }

    @Test
    fun classroomHandsTheBoardAScreenshotForATestAndAPickedDocument() {
        val config = ClassConfig().apply { classURL = "meetingId=m3&userType=speaker&d_dimension=1600x900" }
        val intent = launchClass(config)
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, intent).setup()
        callFromDart("upimeMethod", "ready", null)

        // Screen to test (35): the screen's picture answers test 2.
        event(35, 2)
        // Event 35 with 2 sends insertImage with dstType 3 and testIndex 2, and the picture file
        // is not empty.
        val shot = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        assertEquals(listOf("insertImage", 3, 2), listOf(shot["name"], shot["dstType"], shot["testIndex"]))
        assertTrue(File((shot["paths"] as List<*>)[0] as String).length() > 0)

        // Local file (7): the picked PDF opens on the board.
        event(7)
        // Event 7 opens an ACTION_GET_CONTENT picker.
        val pick = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val pdf = File(RuntimeEnvironment.getApplication().cacheDir, "讲义.pdf").apply { writeText("%PDF") }
        shadowOf(controller.get()).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
            Intent().setDataAndType(android.net.Uri.fromFile(pdf), "application/pdf"))
        idle()
        val insert = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        // The picked PDF is sent as insertFile, with its plain path and its file name as the
        // title.
        assertEquals(listOf("insertFile", pdf.path, "讲义.pdf"), listOf(insert["name"], insert["path"], insert["title"]))
        controller.destroy()
    }

    @Test
    fun boardOfAnotherRatioOpensTheOtherClassroom() {
        val config = ClassConfig().apply { classURL = "meetingId=m4&userType=speaker&d_dimension=1024x768" }
        val intent = launchClass(config)
        // A 1024x768 board launches upimefActivity, and its recorder call carries the dimension as
        // given.
        assertEquals(com.briretix.plasoliveclassandroidsdk.upimefActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(com.briretix.plasoliveclassandroidsdk.upimefActivity::class.java, intent).setup()
        callFromDart("briretix_inner_module", "ready", null)
        val recorder = dartCalls.last { it.first == "briretix_inner_module/recorder" }.second as Map<*, *>
        assertEquals("1024x768", recorder["dimension"])
        controller.destroy()
    }

    @Test
    fun preparedLessonIsSavedThroughTheHostAndExits() {
        val draftDir = File(RuntimeEnvironment.getApplication().filesDir, "preparelesson").apply { mkdirs() }
        var exited = false
        var saved: UpimeBoardData? = null
        // The listener stores the saved data and confirms through callback.onSaveSuccess.
        val config = PrepareLessonConfig().apply { draftPath = draftDir.path; userName = "李老师" }
        assertTrue(UpimeParamsUtil.instance.styleUpime!!.launchPrepareLesson(config, object : IPrepareLessonListener {
            override fun onPrepareLessonReady(upimeBoard: UpimeBoard) {}
            override fun onUpimeBoardSaved(context: android.content.Context, data: UpimeBoardData, callback: IBoardCallback) {
                saved = data
                callback.onSaveSuccess()
            }
            override fun onPrepareLessonExited() { exited = true }
        }))
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(PrepareLessonActivity::class.java, intent).setup()
        callFromDart("upimeMethod", "ready", null)

        event(36, mapOf("uploadDir" to draftDir.path))
        // Event 36 hands the host the uploadDir it names; after the host's success callback, Dart
        // gets savePrepareResult with code 0.
        assertEquals(draftDir.path, saved!!.uploadDir)
        val answer = dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>
        assertEquals("savePrepareResult", answer["name"])
        assertEquals(0, answer["code"])

        // Back asks the board to leave (exitPrepareLesson); the board then ends the preparation (37).
        controller.get().onBackPressed()
        idle()
        assertEquals("exitPrepareLesson", (dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>)["name"])
        // Back only asks Dart with exitPrepareLesson: the listener has heard no exit and the
        // activity is not finishing until event 37.
        assertTrue(!exited && !controller.get().isFinishing)
        event(37)
        assertTrue(exited)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun miniLessonReportsDraftsContentChangesAndClose() {
        val draftDir = File(RuntimeEnvironment.getApplication().filesDir, "minilesson").apply { mkdirs() }
        val heard = mutableListOf<String>()
        val upime = UpimeParamsUtil.instance.styleUpime!!
        val config = MiniLessonConfig().apply { draftPath = draftDir.path; topic = "分数" }
        assertTrue(upime.launchMiniLesson(config, object : IMiniLessonListener2 {
            override fun onFinished(lesson: LessonInfo) { heard.add("finished ${lesson.name}") }
            override fun onDraftSaved(lesson: LessonInfo) { heard.add("draft ${lesson.name}") }
            override fun onClosed() { heard.add("closed") }
            override fun onContentChange() { heard.add("changed") }
        }))
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(MiniLessonActivity::class.java, intent).setup()
        callFromDart("briretix_inner_module", "ready", null)
        val recorder = dartCalls.first { it.first == "briretix_inner_module/recorder" }.second as Map<*, *>
        // The recorder call tells Dart to record into the draftPath given in the config.
        assertEquals(draftDir.path, recorder["dirName"])

        // Back asks the board to leave (exitMiniLesson); the board then saves the draft and closes (18).
        callFromDart("upimeMethod", "ready", null)
        controller.get().onBackPressed()
        idle()
        assertEquals("exitMiniLesson", (dartCalls.last { it.first == "upimeMethod/dealTool" }.second as Map<*, *>)["name"])
        event(16, mapOf("name" to "第一课"))
        // This is not a 3000 event; the ctrl message [2003, 12] is what the listener hears as
        // onContentChange.
        callFromDart("upimeMethod", "ctrl", mapOf("message" to listOf(2003, 12)))
        event(18, mapOf("name" to "第一课"))
        idle()
        // Order traced: event 16 gives the first draft, [2003, 12] gives changed, and event 18
        // gives a second draft and then closed, after which the activity is finishing.
        assertEquals(listOf("draft 第一课", "changed", "draft 第一课", "closed"), heard)
        assertTrue(controller.get().isFinishing)
        controller.destroy()

        // After the lesson screen is gone, getDraftList still goes to Dart; the handler's fixed
        // draft comes back as a LessonInfo with its name and duration 60.
        callFromDart("upimeMethod", "ready", null)
        var drafts: List<LessonInfo>? = null
        upime.getDraftList("mini") { drafts = it }
        idle()
        assertEquals("第一课", drafts!![0].name)
        assertEquals(60, drafts!![0].duration)
    }

    @Test
    fun miniLessonMenuFoldsAwayEveryButtonWhenFramesComeSlowly() {
        val config = MiniLessonConfig().apply { draftPath = RuntimeEnvironment.getApplication().filesDir.path; topic = "分数" }
        assertTrue(UpimeParamsUtil.instance.styleUpime!!.launchMiniLesson(config, object : IMiniLessonListener2 {
            override fun onFinished(lesson: LessonInfo) {}
            override fun onDraftSaved(lesson: LessonInfo) {}
            override fun onClosed() {}
            override fun onContentChange() {}
        }))
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(MiniLessonActivity::class.java, intent).setup()
        val lesson = controller.get()
        // A busy device draws a frame each 100 ms, so the menu's 150 ms fold gets three frames.
        org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(100))
        tap(lesson.findViewById(R.id.menu_open))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // After a second of looper time, none of the four menu buttons may still be VISIBLE,
        // though only a few frames were drawn during the fold.
        val shown = listOf(R.id.course_preview, R.id.save_draft, R.id.finish, R.id.settings)
            .filter { lesson.findViewById<android.view.View>(it).visibility == android.view.View.VISIBLE }
        assertEquals(listOf<Int>(), shown)
        controller.destroy()
    }

    @Test
    fun miniLessonRecordedForAHomeworkAnswerReachesThePage() {
        // The server runs for user stu1001 and is stopped in finally, so a failing assertion does
        // not leave it running.
        val server = com.briretix.student.lib.MainScreenServer.start("stu1001")
        try {
            val app = RuntimeEnvironment.getApplication()
            val intent = Intent(app, cn.briretix.yxt.base.global.FragmentContainerActivity::class.java)
                .putExtra("no_title_bar", true).putExtra("fragment_content", "fragment_my_homework")
            val screen = Robolectric.buildActivity(cn.briretix.yxt.base.global.FragmentContainerActivity::class.java, intent).setup()
            val page = screen.get().supportFragmentManager.fragments.filterIsInstance<cn.briretix.yxt.base.base.SinglePageFragment>().single()
            // The homework page asks for a recorded answer (upimeRecorder); the board's mini-lesson screen opens.
            page.upimeRecorder("""["recordCb", {"topic": "分数", "title": "第3题", "isAnswer": true}]""")
            val lessonIntent: Intent = shadowOf(app).nextStartedActivity
            assertEquals(MiniLessonActivity::class.java.name, lessonIntent.component!!.className)
            val controller = Robolectric.buildActivity(MiniLessonActivity::class.java, lessonIntent).setup()
            callFromDart("briretix_inner_module", "ready", null)
            val dir = (dartCalls.first { it.first == "briretix_inner_module/recorder" }.second as Map<*, *>)["dirName"] as String
            // Dart is told to record into a directory that exists and lies under a /mini/ path.
            assertTrue(dir, File(dir).isDirectory && dir.contains("/mini/"))

            // The board finishes the lesson (17): the page hears it with the folder it was recorded in.
            event(17, mapOf("name" to "第3题讲解", "duration" to 30))
            // Event 17 reaches the page as an assign_newzy_upime broadcast whose zyUpime extra is
            // JSON; its obj holds the lesson name, with the directory recorded into as path.
            val heard = shadowOf(app).broadcastIntents.last { it.action == "assign_newzy_upime" }
            val lesson = org.json.JSONObject(heard.getStringExtra("zyUpime")!!).getJSONObject("obj")
            assertEquals("第3题讲解", lesson.getString("name"))
            assertEquals(dir, lesson.getString("path"))
            controller.destroy()
            screen.destroy()
        } finally {
            server.stop()
        }
    }

    @Test
    fun recordedMiniLessonPlaysOnTheBoard() {
        callFromDart("briretix_inner_module", "ready", null)
        val upime = UpimeParamsUtil.instance.styleUpime!!
        // The provider is asked for the lesson at the given path; playMiniLesson must answer true
        // and start PlayerActivity.
        assertTrue(upime.playMiniLesson("/lessons/1", ILessonProvider { path ->
            LessonInfo().apply { name = "分数 $path"; duration = 90 }
        }))
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
        // The player call gives Dart the path plus the name and duration the provider made for it.
        val player = dartCalls.last { it.first == "upimeMethod/player" }.second as Map<*, *>
        assertEquals("/lessons/1", player["path"])
        assertEquals("分数 /lessons/1", player["name"])
        assertEquals(90, player["duration"])
        controller.destroy()
    }

    @Test
    fun recordedMiniLessonIsUploadedFileByFile() {
        // Port 0 lets the server take any free port, and server.url() gives the address used
        // below.
        val server = stubserver.StubServer.start(0)
        try {
            val lesson = File(RuntimeEnvironment.getApplication().filesDir, "minilesson/r1").apply { mkdirs() }
            lesson.resolve("audio.mp3").writeText("a")
            lesson.resolve("board.pb").writeText("b")
            val heard = mutableListOf<String>()
            val params = UploadMLParams().apply { recordId = "r1"; lessonDir = lesson.path; uploadUrl = server.url() + "/oss/lessons/r1"; token = "t" }
            assertTrue(UpimeParamsUtil.instance.styleUpime!!.uploadMiniLesson(params, object : IUploadListener {
                override fun onProgress(percent: Int) { heard.add("$percent%") }
                override fun onSuccess(url: String) { heard.add("done") }
                override fun onFailed(message: String) { heard.add("failed $message") }
            }))
            testsupport.idleUntil { heard.contains("done") }
            // Two files give progress 50% after the first and 100% after the second, then success;
            // the server sees two requests to the upload path carrying recordId=r1.
            assertEquals(listOf("50%", "100%", "done"), heard)
            assertEquals(2, server.requests().count { it.path.endsWith("/oss/lessons/r1") && it.query.contains("recordId=r1") })
        } finally {
            server.stop()
        }
    }

    @Test
    fun evaluateModuleRunsOnItsOwnEngineWithTheLoggedInUser() {
        val server = com.briretix.student.lib.MainScreenServer.start("stu1001")
        try {
            val app = RuntimeEnvironment.getApplication()
            val helper = io.flutter.embedding.android.FlutterHelper.getInstance()
            // init puts a second engine in the cache under evaluate_engine, which gets its own
            // handler on the inner channel.
            helper.init(app)
            val evaluate = FlutterEngineCache.getInstance().get("evaluate_engine")!!.dartExecutor
            val toDart = mutableListOf<Pair<String, Any?>>()
            evaluate.setDartHandler("briretix_inner_module") { call, result -> toDart.add(call.method to call.arguments); result.success(null) }

            val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
            helper.startEvaluate(activity, mapOf("homeworkId" to 12))
            idle()
            // startEvaluate first sends evaluate with the arguments as given, then starts a
            // FlutterActivity.
            assertEquals("evaluate" to mapOf("homeworkId" to 12), toDart.first())
            assertEquals(io.flutter.embedding.android.FlutterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

            var user: Map<*, *>? = null
            evaluate.invokeFromDart("briretix_inner_module", "ready", null, object : MethodChannel.Result {
                override fun success(result: Any?) { user = result as Map<*, *> }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
                override fun notImplemented() {}
            })
            idle()
            // ready answers with the logged-in user's data, whose loginName is stu1001, and also
            // sends update_user to Dart.
            assertEquals("stu1001", user!!["loginName"])
            assertTrue(toDart.any { it.first == "update_user" })
            // A null result sends success without waiting for an answer; the app then broadcasts
            // EVALUATE_SUCCESS.
            evaluate.invokeFromDart("briretix_inner_module", "success", null, null)
            idle()
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == io.flutter.embedding.android.FlutterHelper.EVALUATE_SUCCESS })
        } finally {
            server.stop()
        }
    }

    /** With no user logged in, the evaluate module's "ready" and "success" calls are still answered, so Dart's futures end. */
    @Test
    fun evaluateModuleAnswersReadyAndSuccessWithoutAUser() {
        cn.briretix.yxt.http.util.login.LoginRespUtil.setUserInfo(null) // an earlier test's user would be answered
        io.flutter.embedding.android.FlutterHelper.getInstance().init(RuntimeEnvironment.getApplication())
        // callFromDart now talks to the evaluate engine, and both calls must answer null, not the
        // "no answer" sentinel.
        dart = FlutterEngineCache.getInstance().get("evaluate_engine")!!.dartExecutor
        assertEquals(null, callFromDart("briretix_inner_module", "ready", null))
        assertEquals(null, callFromDart("briretix_inner_module", "success", null))
    }

    @Test
    fun listenerWithALockedScreenLeavesFiveSecondsAfterSplitScreen() {
        val exits = mutableListOf<Int>()
        val config = ClassConfig().apply { classURL = "meetingId=m3&userType=listener&d_dimension=1600x900" }
        val intent = launchClass(config, exits)
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, intent).setup()
        val activity = controller.get()
        // Split screen alone keeps the class; once the teacher locks the screens (34), the listener leaves.
        activity.onMultiWindowModeChanged(true, activity.resources.configuration)
        // Multi-window mode alone leaves the class running; event 34 with true shows the
        // delayed-exit toast and starts the wait.
        event(34, true)
        assertEquals(activity.getString(R.string.exit_class_after_delay), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        assertTrue(exits.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Traced: no exit after 4 s and exit code 2 by 6 s, so the exit falls between them.
        assertEquals(listOf(2), exits)
        assertTrue(activity.isFinishing)
        controller.destroy()
    }

    @Test
    fun listenerAwayForThirtySecondsLeavesTheClass() {
        val exits = mutableListOf<Int>()
        val config = ClassConfig().apply { classURL = "meetingId=m2&userType=listener&d_dimension=1600x900" }
        val intent = launchClass(config, exits)
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, intent).setup()
        controller.pause()
        // With the activity paused, a CLOSE_SYSTEM_DIALOGS broadcast with reason homekey counts as
        // leaving for the home screen.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29))
        assertTrue(exits.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // There is no exit at 29 s, and exit code 2 by 31 s.
        assertEquals(listOf(2), exits)
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
