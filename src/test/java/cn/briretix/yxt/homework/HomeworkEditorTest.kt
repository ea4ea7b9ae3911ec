package cn.briretix.yxt.homework

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.view.WindowManager
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.activity.CommonWebFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.briretix.plasoliveclassandroidsdk.ScreenShotService
import cn.briretix.yxt.base.liveclass.upload.UploadFileManager
import stubserver.StubServer
import java.io.File
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class HomeworkEditorTest {

    private var server: StubServer? = null
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        screens.forEach { it.destroy() } // the page's EventBus listener goes with its screen
        ScreenShotService.mProjectionManager = null
        cn.briretix.yxt.http.api.DataService.writetoken = null
        UploadFileManager.getInstance(RuntimeEnvironment.getApplication()).clear()
        server?.stop()
    }

    /**
     * The homework editor makes its folders under the app's files and tells the page the root; a
     * page asking for a new web view gets the common web page (fragment_common_web) with its address.
     */
    /** The homework page (fragment_my_homework) in its screen, the user logged in. */
    private fun openPage(): Pair<FragmentContainerActivity, ZyFragmentNew> {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { screens.add(it) }.get()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
    }

    private fun lastJs(page: ZyFragmentNew): String? = shadowOf(page.webView.view as WebView).lastEvaluatedJavascript

    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) // the capture service starts 1 s late on this model
            Thread.sleep(20)
        }
    }

    @Test
    fun editorMakesFoldersAndNewWebViewOpensTheCommonPage() {
        val (activity, page) = openPage()
        val web = shadowOf(page.webView.view as WebView)

        page.startEditor("""[["zy_12","cmds","rcmds"],"editorCb"]""")
        shadowOf(Looper.getMainLooper()).idle()
        val root = File(activity.filesDir, "zy_12")
        assertTrue(File(root, "cmds").isDirectory && File(root, "rcmds").isDirectory)
        assertEquals("javascript:window.__record_callback(\"editorCb\",\"${root.path}\");", web.lastEvaluatedJavascript)

        page.launchNewWebView("""[{"appType":"homework/detail","homeworkId":12,"onClose":"refreshCb"}]""")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals("fragment_common_web", opened.getStringExtra("fragment_content"))
        val common = Robolectric.buildActivity(FragmentContainerActivity::class.java, opened).setup().also { screens.add(it) }.get()
        val commonPage = common.supportFragmentManager.fragments.filterIsInstance<CommonWebFragment>().single()
        val url = shadowOf(commonPage.webView.view as WebView).lastLoadedUrl
        assertTrue(url.contains("#/homework/detail?") && url.contains("homeworkId=12"))
    }

    /** The page saves a picture to the album and hears true; a picture that can't be fetched gives false. */
    @Test
    fun pageSavesPhotoToTheAlbum() {
        val (_, page) = openPage()
        val png = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        server!!.state().objects["pics/answer.png"] = png.toByteArray()

        page.savePhotoToAlbum("""["${server!!.url()}/oss/pics/answer.png","answer.png","saveCb"]""")
        idleUntil("the saved picture") { lastJs(page)?.contains("saveCb") == true }
        assertEquals("javascript:window.__record_callback(\"saveCb\",true);", lastJs(page))
        page.savePhotoToAlbum("""["${server!!.url()}/pics/none.png","none.png","missCb"]""")
        idleUntil("the failed picture") { lastJs(page)?.contains("missCb") == true }
        assertEquals("javascript:window.__record_callback(\"missCb\",false);", lastJs(page))
    }

    /** A long press on a picture of the page asks whether to save it; OK saves it to the album. */
    @Test
    fun longPressSavesAPictureOfThePage() {
        val (activity, page) = openPage()
        server!!.state().objects["pics/board.png"] = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val web = page.webView.view as WebView
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
            WebView.HitTestResult.IMAGE_TYPE, "${server!!.url()}/oss/pics/board.png"))
        shadowOf(web).onLongClickListener.onLongClick(web) // the web view's own long press goes to its engine
        tap(ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.ok))
        idleUntil("the saved picture") {
            shadowOf(activity.contentResolver).insertStatements.any {
                it.contentValues.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg")
            }
        }
    }

    /** The page's copy puts its text on the clipboard and says so. */
    @Test
    fun pageCopiesToTheClipboard() {
        val (activity, page) = openPage()
        page.copyToClipboard("第3题：x = 2")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("第3题：x = 2", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(cn.briretix.yxt.commonui.R.string.copy_succeed), ShadowToast.getTextOfLatestToast())
    }

    /** Full screen asks the main screen to hide its bars, and leaving it to show them. */
    @Test
    fun pageAsksForFullScreenAndBack() {
        val (activity, page) = openPage()
        page.requireFullscreen("[true]")
        assertEquals("main na hide", shadowOf(activity.application).broadcastIntents.last().action)
        page.requireFullscreen("[false]")
        assertEquals("main na show", shadowOf(activity.application).broadcastIntents.last().action)
    }

    /**
     * A page that forbids screen recording makes the window secure; its screenshot lifts that and asks
     * to capture the screen: refused, the ban returns and the page hears back; allowed, the capture
     * service starts, and with no projection to be had the page hears the shot failed.
     */
    @Test
    fun screenRecordBanAndScreenshot() {
        val (activity, page) = openPage()
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        page.forbidScreenRecord("[1]")
        assertTrue(secure())

        page.screenShot("[\"shotCb\"]")
        assertFalse(secure())
        val ask = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null)
        assertTrue(secure())
        assertEquals("javascript:__record_callback(\"shotCb\");", lastJs(page))

        page.screenShot("[\"shot2Cb\"]")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        var service: Intent? = null
        idleUntil("the capture service") { shadowOf(activity.application).nextStartedService?.also { service = it } != null }
        assertEquals(ScreenShotService::class.java.name, service!!.component!!.className)
        Robolectric.buildService(ScreenShotService::class.java, service).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:__record_callback(\"shot2Cb\");", lastJs(page))
        assertEquals(activity.getString(cn.briretix.yxt.base.R.string.tip_screen_shot_failed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * A file picked for the page's upload (request 4097) joins the upload queue under the page's
     * folder and the page hears it queued; its upload to the object storage fails (the upload class
     * has its strings blanked), which the page reads from the queue.
     */
    @Test
    fun pickedLocalFileJoinsTheUploadQueue() {
        val (activity, page) = openPage()
        val picked = File(activity.filesDir, "picked/notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        page.uploadLocalFile("""[{"dirId":"dir9","callB":"pickCb","genFrom":2}]""")
        val ask = shadowOf(activity).nextStartedActivityForResult.intent
        val uri = androidx.core.content.FileProvider.getUriForFile(activity, "com.briretix.student.lib.fileprovider", picked)
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().setData(uri))
        idleUntil("the queued file") { lastJs(page)?.contains("pickCb") == true }
        val queued = org.json.JSONArray(lastJs(page)!!.substringAfter("\"pickCb\",").removeSuffix(");")).getJSONObject(0)
        assertEquals("notes.txt", queued.getString("name"))
        assertEquals("dir9", queued.getString("parentDirId"))

        idleUntil("the failed upload") {
            page.queryUploadingFiles("""[{"dirId":"dir9","callB":"queueCb"}]""")
            lastJs(page)?.contains("\"uploadState\":3") == true
        }
        assertTrue(server!!.lastRequest("/api/getUploadToken") != null)
    }

    private fun callbackValue(page: ZyFragmentNew, callback: String) =
        org.json.JSONObject(lastJs(page)!!.substringAfter("\"$callback\",").removeSuffix(");"))

    /** The page sets the media volume and reads it back; it sets the screen brightness once it may. */
    @Test
    fun pageSetsAndReadsVolumeAndBrightness() {
        val (activity, page) = openPage()
        page.changeSystemVolume("""["{\"volume\":40}"]""")
        page.getSystemVolume("""["{\"cb\":\"volCb\"}"]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(40, callbackValue(page, "volCb").getInt("volume"))

        val appOps = shadowOf(activity.getSystemService(android.app.AppOpsManager::class.java))
        appOps.setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.packageName, android.app.AppOpsManager.MODE_ERRORED)
        page.changeSystemBrightness("""["{\"brightness\":1}"]""")
        assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        appOps.setMode(android.app.AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), activity.packageName, android.app.AppOpsManager.MODE_ALLOWED)
        page.changeSystemBrightness("""["{\"brightness\":1}"]""")
        page.getSystemBrightness("""["{\"cb\":\"lightCb\"}"]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1.0, callbackValue(page, "lightCb").getDouble("brightness"), 0.001)
    }

    /** The page reads the app's settings for it, and turns the hiding of mastered courses off and reads it. */
    @Test
    fun pageReadsNativeConfigAndHidesMasteredCourses() {
        val (_, page) = openPage()
        page.getNativeConfig("""[{"callB":"cfgCb"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        val config = callbackValue(page, "cfgCb")
        assertTrue(config.toString(), config.has("backendPlay") && config.has("themeMode"))

        page.switchHideMasteredCourse("""[{"enable":false}]""")
        page.switchHideMasteredCourse("""[{"cb":"hideCb"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:window.__record_callback(\"hideCb\",false);", lastJs(page))
    }

    /** A request the page sends through the app reaches the backend with its parameters. */
    @Test
    fun pageSendsARequestThroughTheApp() {
        val (_, page) = openPage()
        page.sendRequestFromWeb("""["{\"url\":\"/api/addBrowse\",\"params\":{\"fileId\":\"f7\",\"type\":1}}"]""")
        idleUntil("the recorded browse") { server!!.state().list("browses").any { it.asJsonObject.get("fileId").asString == "f7" } }
    }

    /** The editor records an MP3 answer into the homework's cmds folder, hands its path and size back, and deletes it. */
    @Test
    fun editorRecordsAnMp3AndDeletesIt() {
        val (activity, page) = openPage()
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        page.startEditor("""[["zy_13","cmds","rcmds"]]""")
        page.startRecord("""["cmds","recCb"]""")
        idleUntil("the recording") { lastJs(page)?.contains("recCb") == true }
        assertEquals("javascript:__record_callback(\"recCb\",0);", lastJs(page))
        Thread.sleep(300)
        page.finishRecord("""["cmds","stopCb"]""")
        shadowOf(Looper.getMainLooper()).idle()
        val answer = Regex("\"stopCb\",\"(.+)\",(\\d+)\\);").find(lastJs(page)!!)!!.groupValues
        val mp3 = File(answer[1])
        assertTrue(mp3.path, mp3.parentFile!!.path.endsWith("/homework/cmds"))
        assertTrue(mp3.name.endsWith(".mp3") && mp3.length() == answer[2].toLong())

        page.deleteFile("""["{\"path\":\"${mp3.path}\"}"]""")
        assertFalse(mp3.exists())
    }

    /** Pictures picked from the album go, compressed, into the homework folder the page names, and their paths back to it. */
    @Test
    fun editorInsertsPicturesFromTheAlbum() {
        val (activity, page) = openPage()
        page.startEditor("""[["zy_14","cmds","rcmds"]]""")
        val picked = (1..2).map { i ->
            File(activity.cacheDir, "pick$i.png").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.path
        }
        page.insertImages("""["album","cmds","imgCb"]""")
        val ask = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().putStringArrayListExtra("picture_choose_list", ArrayList(picked)))
        idleUntil("the inserted pictures") { lastJs(page)?.contains("imgCb") == true }
        val paths = Regex("/[^\",\\[\\]]+").findAll(lastJs(page)!!.substringAfter("imgCb")).map { File(it.value) }.toList()
        assertEquals(lastJs(page), 2, paths.size)
        assertTrue(paths.all { it.exists() && it.parentFile!!.path.endsWith("/homework/cmds") })
    }

    /**
     * The editor's camera video: the recorder asks the camera app for a video into its file, and the
     * recorded video comes back to the page, then goes through the page's video queue.
     */
    @Test
    fun editorRecordsACameraVideo() {
        val (activity, page) = openPage()
        page.insertMultimedia("""[{"source":"cam","type":"video"},"camCb"]""")
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(cn.briretix.yxt.base.record.RecorderVideoActivity::class.java.name, asked.intent.component!!.className)
        val recorder = Robolectric.buildActivity(cn.briretix.yxt.base.record.RecorderVideoActivity::class.java, asked.intent).setup().get()
        val capture = shadowOf(recorder).nextStartedActivityForResult.intent
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        activity.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(64) { 1 }) } // the camera app's video
        shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null)
        assertTrue(recorder.isFinishing)
        shadowOf(activity).receiveResult(asked.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        while (lastJs(page)?.contains("camCb") != true) shadowOf(Looper.getMainLooper()).runOneTask()
        val video = org.json.JSONArray(lastJs(page)!!.substringAfter("\"camCb\",").removeSuffix(");")).getJSONObject(0)
        assertEquals(listOf("video", 64), listOf(video.getString("type"), video.getInt("size")))
        idleUntil("the video's queue") { lastJs(page)?.startsWith("window.updateZipStatus(") == true }
        assertTrue(lastJs(page), lastJs(page)!!.replace("\\/", "/").contains(video.getString("path")))
    }

    /** A teacher's answer to a homework is recorded on the single-page app's recorder page, for that homework. */
    @Test
    fun publishAnswerOpensTheRecorderPage() {
        val (activity, page) = openPage()
        page.publishAnswer("""["zy5","pubCb"]""")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(cn.briretix.yxt.base.p403.P403RecorderActivity::class.java.name, opened.component!!.className)
        val recorder = Robolectric.buildActivity(cn.briretix.yxt.base.p403.P403RecorderActivity::class.java, opened).setup().also { screens.add(it) }.get()
        val url = recorder.intent.getStringExtra("third_party_page_url")!!
        assertTrue(url, url.contains("recorder") && url.contains("zyId=zy5"))
    }

    /**
     * A check-in (the editor started with a callback) sends the page's answer to the address the page
     * names under a loading dialog; the server marks it and the page hears the marking.
     */
    @Test
    fun checkInReachesTheServerAndThePageHearsIt() {
        val (_, page) = openPage()
        page.startEditor("""[["clock_7","cmds"],"clockCb"]""")
        page.finishEditor("""["api/submitHomeWork","{\"cmds\":[]}","{\"zuoyeId\":501,\"answers\":[{\"questionId\":5011,\"answer\":\"C\"}]}","doneCb"]""")
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        idleUntil("the check-in's answer") { lastJs(page)?.contains("doneCb") == true }
        assertFalse(loading.isShowing)
        assertEquals(5, callbackValue(page, "doneCb").getJSONObject("obj").getInt("score"))
        assertEquals(5, server!!.state().find("homework", "id", 501)!!.getAsJsonArray("submissions")[0].asJsonObject.get("score").asInt)
    }

    /**
     * A homework handed in writes its info.plist and asks the server for an upload token; the upload
     * to the object storage fails (the upload class has its strings blanked) and the page hears -9.
     */
    @Test
    fun handedInHomeworkStopsAtTheBlankedUpload() {
        val (activity, page) = openPage()
        page.finishEditor("""["zy_40","{\"cmds\":[],\"rcmds\":[]}","{\"requireUrl\":\"yxt/servlet/zuoye/tijiao\",\"zuoyeId\":501}","submitCb"]""")
        idleUntil("the failed upload") { lastJs(page)?.contains("submitCb") == true }
        assertEquals("javascript:window.__record_callback(\"submitCb\",{\"code\" : \"-9\"});", lastJs(page))
        assertTrue(server!!.lastRequest("/api/getStudentHomeworkUploadToken") != null)
        assertEquals("{\"cmds\":[],\"rcmds\":[]}", File(cn.briretix.yxt.base.util.BaseUtil.getHomeworkFolderPath(activity, "zy_40"), "info.plist").readText())
    }

    /**
     * What other screens broadcast reaches the page: new homework, a published answer, a file quoted
     * from the doc center, a video's upload credentials and result, the screen turning for a
     * full-screen video (the page hidden) and back, a product to show.
     */
    @Test
    fun broadcastsReachThePage() {
        val (activity, page) = openPage()
        val app = activity.application
        fun send(intent: Intent) {
            app.sendBroadcast(intent.setPackage(app.packageName))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(Intent("action show news ZY"))
        assertEquals("window.updateZY();", lastJs(page))

        page.publishAnswer("""["zy5","pubCb"]""")
        send(Intent("publish_answer_succ").putExtra("answer", "{\"code\":0}"))
        assertEquals("javascript:window.__record_callback(\"pubCb\",{\"code\":0});", lastJs(page))

        page.quoteResource("""["quoteCb"]""")
        assertTrue(cn.briretix.yxt.base.util.homework.DocCenterQuote.isQuote())
        send(Intent("checked_collection").putExtra("collection", cn.briretix.yxt.http.model.CommonFileEntity().apply { name = "有理数.pdf" }))
        assertEquals("有理数.pdf", callbackValue(page, "quoteCb").getString("name"))
        assertFalse(cn.briretix.yxt.base.util.homework.DocCenterQuote.isQuote())

        // A video goes to Polyv with the credentials the app is sent; Polyv's upload is not served here.
        File(activity.filesDir, "answer.mp4").writeText("mp4")
        page.uploadVideo("""["${activity.filesDir}/answer.mp4","videoCb"]""")
        send(Intent("get_token_success").putExtra("token", "wt1").putExtra("sign", "s1").putExtra("state", "st"))
        idleUntil("the video's result") { lastJs(page)?.contains("videoCb") == true }
        assertTrue(callbackValue(page, "videoCb").getInt("code") != 0)

        send(Intent("go_to_landspace"))
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertEquals(android.view.View.GONE, page.webView.view.visibility)
        send(Intent("go_to_normal"))
        assertEquals(android.view.View.VISIBLE, page.webView.view.visibility)

        send(Intent("product_id").putExtra("data", "402"))
        val shown = shadowOf(page.webView.view as WebView).lastLoadedUrl
        assertTrue(shown, shown.contains("402"))
    }

    /**
     * The page's answer files are downloaded into the answer's marking folder under a loading dialog,
     * the marking screen opens on them, and the marked answer comes back to the page with its folder
     * and video.
     */
    @Test
    fun answerFilesDownloadForMarkingAndComeBack() {
        val (activity, page) = openPage()
        server!!.state().objects["answers/a.png"] = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        page.startEditor("""[["zy_21","cmds","rcmds"]]""")
        val files = org.json.JSONArray().put(org.json.JSONObject().put("name", "/cmds/a.png").put("url", "${server!!.url()}/oss/answers/a.png"))
        page.downloadAnswerFile(org.json.JSONArray().put("{\"cmds\":[],\"rcmds\":[]}").put(files).put("zy_21").put("0")
            .put("answerCb").put("/answer.mp4").put(org.json.JSONObject().put("homeworkTitle", "有理数练习")).toString())
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        var asked: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        idleUntil("the marking screen") { shadowOf(activity).nextStartedActivityForResult?.also { asked = it } != null }
        assertFalse(loading.isShowing)
        val draft = File(cn.briretix.yxt.base.util.BaseUtil.getHomeworkFolderPath(activity, "zy_21_pizhu"))
        assertTrue(File(draft, "cmds/a.png").length() > 0)

        val marking = Robolectric.buildActivity(CheckHomeWorkActivity::class.java, asked!!.intent).setup().also { screens.add(it) }.get()
        tap(marking.findViewById<cn.briretix.yxt.homework.toolbar.Toolbar>(R.id.check_homework_toolbar).mRightButton)
        val board = marking.findViewById<android.view.View>(R.id.check_homework_board)
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 40f, 40f, 0))
        board.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 40f, 40f, 0))
        marking.onBackPressed()
        shadowOf(activity).receiveResult(asked!!.intent, shadowOf(marking).resultCode, shadowOf(marking).resultIntent)
        assertEquals("window.__record_callback('answerCb',true,'${draft.path}','/answer.mp4');", lastJs(page))
    }

    /** The page's class invitation is drawn and saved to the album, and a toast dialog says so. */
    @Test
    fun classInvitationIsSavedToTheAlbum() {
        val (activity, page) = openPage()
        page.savecode("""[{"groupName":"初一(1)班","code":"AB12CD"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        val toast = ShadowDialog.getLatestDialog()
        assertTrue(toast.isShowing)
        assertTrue(texts(toast.window!!.decorView).contains(activity.getString(R.string.group_invite_save_succ)))
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is android.widget.TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A file picked as the editor's annex is copied into the homework's cmds folder, and its name and path go back to the page. */
    @Test
    fun editorInsertsAnAnnex() {
        val (activity, page) = openPage()
        page.startEditor("""[["zy_31","cmds","rcmds"]]""")
        val picked = File(activity.filesDir, "picked/plan.txt").apply { parentFile!!.mkdirs(); writeText("plan") }
        page.insertAnnex("""[{"pwd":"cmds","path":""},"annexCb"]""")
        val ask = shadowOf(activity).nextStartedActivityForResult.intent
        val uri = androidx.core.content.FileProvider.getUriForFile(activity, "com.briretix.student.lib.fileprovider", picked)
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, Intent().setData(uri))
        idleUntil("the annex") { lastJs(page)?.contains("annexCb") == true }
        val annex = org.json.JSONArray(lastJs(page)!!.substringAfter("\"annexCb\",").removeSuffix(");")).getJSONObject(0)
        assertEquals("plan.txt", annex.getString("name"))
        val copied = File(annex.getString("path"))
        assertTrue(copied.path, copied.parentFile!!.path.endsWith("/homework/cmds") && copied.readText() == "plan")
    }
}
