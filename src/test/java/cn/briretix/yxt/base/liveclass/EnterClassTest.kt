/*
 * Follows a live class from the page's launch call through to the Flutter classroom, against the
 * MainScreenServer stub. upimeBridge_launch, or EnterClassManager for a prepared lesson, fetches
 * the class, fills Globals.upimeConfig and starts FlutterUpimeActivity or PrepareLessonActivity.
 * The test then acts as the board on the cached engine's "upimeMethod" channel. callFromDart sends
 * a board request and waits for the app's answer, and setDartHandler captures what the app sends
 * back to the board. The exit of a class is observed as a LiveExitEvent on EventBus through
 * exitSubscriber.
 */
package cn.briretix.yxt.base.liveclass

import android.os.Looper
import cn.briretix.Globals
import cn.briretix.bridge.FlutterModule
import cn.briretix.upime.ClassConfig
import cn.briretix.upime.PrepareLessonConfig
import cn.briretix.yxt.base.activity.QrCodeActivity
import cn.briretix.yxt.base.liveclass.shop.ShopPageActivity
import cn.briretix.yxt.base.liveclass.shop.ShopPageFragment
import cn.briretix.yxt.base.liveclass.shop.ShopPageOrientationHelper
import cn.briretix.yxt.base.liveclass.upload.UploadFileDialog
import cn.briretix.yxt.base.liveclass.upload.selectfolder.SelectFolderActivity
import com.briretix.plasoliveclassandroidsdk.newupime.PrepareLessonActivity
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.http.model.liveclass.event.LiveExitEvent
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.app.ai.CustomSecondaryActivity
import com.briretix.student.lib.web.TeachingFragment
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
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

/** A class's enter button: meeting, members, the classroom, and the board's requests answered by the app. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class EnterClassTest {
    /**
     * Nullable so stop shuts down only a server that is still running; the test that stops it
     * early also clears it.
     */
    private var server: StubServer? = null
    /**
     * Filled by exitSubscriber on each LiveExitEvent; only the first test registers the subscriber
     * and reads the list.
     */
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

    /**
     * Looks up the engine cached under FlutterModule.ENGINE_NAME on each use; the !! throws if no
     * engine is cached under that name when a test reaches for the channel.
     */
    private val dart get() = FlutterEngineCache.getInstance().get(FlutterModule.ENGINE_NAME)!!.dartExecutor

    /**
     * The "no answer" sentinel separates a pending call from a success with null, which also ends
     * the wait. Errors and notImplemented come back as strings, so a caller casting the answer to
     * Map fails with a ClassCastException that shows what came back.
     */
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

    /** The teacher's teaching page. */
    private fun teachingPage(): TeachingFragment {
        // Builds CustomSecondaryActivity on the "page_teaching" page; single() throws unless
        // exactly one TeachingFragment is attached.
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(CustomSecondaryActivity::class.java, android.content.Intent(app, CustomSecondaryActivity::class.java)
            .putExtra(CustomSecondaryActivity.EXTRA_PAGE, "page_teaching")).setup().get()
        return screen.supportFragmentManager.fragments.filterIsInstance<TeachingFragment>().single()
    }

    /**
     * myid 9001 is the class looked up in the server state and liveclassOrgId 1 picks the org;
     * taskGen is 0 here, while the course test passes 5.
     */
    private val launchClass9001 = """[{"myid":9001,"liveclassOrgId":1,"title":"有理数","taskGen":0,"taskType":1}]"""

    /** The teacher's teaching page asks for class 9001 through its bridge (upimeBridge_launch); answers the classroom started. */
    private fun enterFromTeachingPage(): android.content.Intent {
        // nextStartedActivity hands each recorded intent out once, so the also block keeps it in
        // started before the wait ends; the loop runs until the launch has gone through the server
        // and started a screen.
        val app = RuntimeEnvironment.getApplication()
        teachingPage().upimeBridge_launch(launchClass9001)
        var started: android.content.Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun teacherEntersTheClassAndTheBoardReachesTheAppsServices() {
        server = MainScreenServer.start("tea2001")
        // Adds member 1002 to the class's leaves; the four-member asserts below expect the third
        // member, a listener, to come back excused.
        server!!.state().find("liveClasses", "id", 9001L).add("leaves", com.google.gson.JsonParser.parseString("[1002]"))
        // The org's browserCategories feed the categories of fetchBrowserHomeData: a category's
        // name comes back as its title and its items as bookmarks.
        server!!.state().org(1).getAsJsonObject("settings").add("browserCategories", com.google.gson.JsonParser.parseString(
            """[{"name": "学科网站", "items": [{"name": "国家数字教育", "url": "https://edu.example"}]}]"""))
        // Registered before the launch so the exit at the end of the test is not missed.
        EventBus.getDefault().register(exitSubscriber)
        val app = RuntimeEnvironment.getApplication()
        val started = enterFromTeachingPage()
        assertEquals(FlutterUpimeActivity::class.java.name, started.component!!.className)
        val config = Globals.upimeConfig as ClassConfig
        assertTrue(config.classURL, config.classURL.contains("meetingId=m9001"))
        assertEquals(listOf("speaker", "listener", "listener", "listener"), config.classMember.map { it.role })
        assertEquals(listOf(false, false, true, false), config.classMember.map { it.isExcusedAbsence })
        assertEquals("A1B2C3", config.inviteCode)

        // The activity is built from the captured intent; "ready" with no result callback tells
        // the app the board side is up before any ctrl request is sent.
        val controller = Robolectric.buildActivity(FlutterUpimeActivity::class.java, started).setup()
        dart.invokeFromDart("upimeMethod", "ready", null, null)
        shadowOf(Looper.getMainLooper()).idle()

        // Browser home: a favourite is added on the server and comes back with the fetch.
        val added = callFromDart("addBrowserHomeFavorite", mapOf("name" to "数学", "url" to "https://math.example")) as Map<*, *>
        // The favourite goes to the server and is read back by the next fetch; its id from that
        // fetch is what removeBrowserHomeFavorites takes, as a list.
        assertEquals(true, added["success"])
        val home = callFromDart("fetchBrowserHomeData", null) as Map<*, *>
        assertEquals(1, home["kind"])
        val favorite = (home["favorites"] as List<*>)[0] as Map<*, *>
        assertEquals("数学", favorite["name"])
        val category = (home["categories"] as List<*>)[0] as Map<*, *>
        assertEquals("学科网站", category["title"])
        assertEquals("https://edu.example", ((category["bookmarks"] as List<*>)[0] as Map<*, *>)["url"])
        assertEquals(true, (callFromDart("removeBrowserHomeFavorites", listOf(favorite["id"])) as Map<*, *>)["success"])
        assertEquals(emptyList<Any>(), (callFromDart("fetchBrowserHomeData", null) as Map<*, *>)["favorites"])
        // The board's embedded pages (getEmbedPageUrl, and getShopPageUrl as its old name) come from the app's pages.
        val shopUrl = callFromDart("getShopPageUrl", mapOf("appType" to "mall")) as String
        // The answer is a URL string; it must route to #/shop and carry the appType the board
        // passed.
        assertTrue(shopUrl, shopUrl.contains("#/shop?") && shopUrl.contains("appType=mall"))
        // The board's chat-toast switch (3001) is kept for the user.
        callFromDart("ctrl", mapOf("message" to listOf(3001, false)))
        // The ctrl message is a list: 3001 picks the chat-toast switch and false is its value,
        // which SettingHelper then reports for user tea2001.
        assertEquals(false, com.briretix.plasoliveclassandroidsdk.util.SettingHelper.getInstance(app).isToastMessageEnable("tea2001"))
        // getCustomInfo takes the meeting id as a plain string argument.
        val customInfo = callFromDart("getCustomInfo", "m9001") as Map<*, *>
        assertEquals(true, customInfo["canOpenAudio"])

        // The shop page opens over the classroom: the overlay's dialog holds the page, which loads the address.
        callFromDart("openShopPageUrl", mapOf("url" to server!!.url() + "/shop/home"))
        // With the classroom activity shown, openShopPageUrl puts an overlay dialog fragment into
        // that activity instead of starting ShopPageActivity, as the test with no classroom does.
        assertTrue(cn.briretix.yxt.base.liveclass.shop.ShopPageOverlayController.isShowing())
        val overlay = controller.get().supportFragmentManager.fragments.filterIsInstance<cn.briretix.yxt.base.liveclass.shop.ShopPageOverlayDialogFragment>().single()
        val shopPage = overlay.childFragmentManager.fragments.filterIsInstance<ShopPageFragment>().single()
        // The loaded address may carry added query parameters, so only its prefix is compared.
        val overlayUrl = shadowOf(shopPage.webView.view as android.webkit.WebView).lastLoadedUrl
        assertTrue(overlayUrl, overlayUrl.startsWith(server!!.url() + "/shop/home"))
        // Dismissed so the overlay does not sit over the save dialogs looked up next.
        cn.briretix.yxt.base.liveclass.shop.ShopPageOverlayController.dismiss()

        // Saving a board picture to my files (exec event 39) asks for the name in the dialog, then
        // uploads it; the object-storage upload fails as the code has it, and the board hears so.
        val replies = mutableListOf<Map<*, *>>()
        // Replaces the handler for calls from the app to the board: only "dealTool" arguments are
        // kept, and every call is answered with success(null) so the app side is never left
        // waiting.
        dart.setDartHandler("upimeMethod") { call, result ->
            if (call.method == "dealTool") replies.add(call.arguments as Map<*, *>)
            result.success(null)
        }
        // The three bytes are only placeholder content; the test checks the dialog and the reply,
        // not what is uploaded.
        val picture = java.io.File(app.cacheDir, "board.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        callFromDart("ctrl", mapOf("message" to listOf(3000, 39, mapOf("path" to picture.path, "fileName" to "板书.png"))))
        // The dialog appears asynchronously, so the test waits for it before tapping confirm.
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() is UploadFileDialog }
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog()
            .findViewById<android.view.View>(cn.briretix.yxt.base.R.id.confirm_btn))
        idleUntil { replies.any { it["name"] == "saveImageToMyFileResult" } }
        // Uses the last matching reply in case more than one saveImageToMyFileResult arrives.
        assertEquals(1, replies.last { it["name"] == "saveImageToMyFileResult" }["code"])
        // Saving the board in class (exec event 36) opens the save dialog named after the class.
        val imageDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        callFromDart("ctrl", mapOf("message" to listOf(3000, 36, mapOf("uploadDir" to app.filesDir.path))))
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog().let { it is UploadFileDialog && it !== imageDialog } }
        val boardDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Only the prefix of the default name is checked: the class title followed by an
        // underscore.
        val boardName = boardDialog.findViewById<android.widget.EditText>(cn.briretix.yxt.base.R.id.input_text).text.toString()
        assertTrue(boardName, boardName.startsWith("有理数_"))
        // Closes the dialog without saving, so no upload or reply follows from the board save.
        tap(boardDialog.findViewById<android.view.View>(cn.briretix.yxt.base.R.id.close))

        // The class ends (exec event 2): exit code 3 reaches the app as LiveExitEvent, and the board's logs are uploaded.
        java.io.File(app.filesDir, "upime_log").apply { mkdirs() }.resolve("board.log").writeText("log")
        callFromDart("ctrl", mapOf("message" to listOf(3000, 2)))
        idleUntil { exits.isNotEmpty() }
        assertEquals(3, exits[0].exitCode)
        // Waits for an /api/uploadLog request whose query names board.log; only then is the
        // classroom expected to be finishing.
        idleUntil { server!!.requests().any { it.path.endsWith("/api/uploadLog") && it.query.contains("fileName=board.log") } }
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }

    @Test
    fun classWhoseMeetingCantBeReachedTellsTheUser() {
        server = MainScreenServer.start("tea2001")
        val page = teachingPage()
        // Stopping the server after the teaching page is built makes only the class fetch fail,
        // which must end in the network_failed toast.
        server!!.stop()
        server = null
        page.upimeBridge_launch(launchClass9001)
        val app = RuntimeEnvironment.getApplication()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(cn.briretix.yxt.base.R.string.network_failed) }
    }

    @Test
    fun classWhoseMeetingTheServerFailsOnTellsTheUser() {
        server = MainScreenServer.start("tea2001")
        server!!.state().find("liveClasses", "id", 9001L).remove("topic") // the server's answer fails (HTTP 500)
        // The expected toast is the same as when the server cannot be reached, so the two failures
        // look alike to the user.
        teachingPage().upimeBridge_launch(launchClass9001)
        val app = RuntimeEnvironment.getApplication()
        idleUntil { ShadowToast.getTextOfLatestToast() == app.getString(cn.briretix.yxt.base.R.string.network_failed) }
    }

    @Test
    fun scanningACodeFromTheClassroomOpensTheScanLoginPageAndAnswersTheBoard() {
        server = MainScreenServer.start("tea2001")
        val app = RuntimeEnvironment.getApplication()
        val started = enterFromTeachingPage()
        val classroom = Robolectric.buildActivity(FlutterUpimeActivity::class.java, started).setup()
        val controls = mutableListOf<Map<*, *>>()
        dart.setDartHandler("upimeMethod") { call, result ->
            if (call.method == "control") controls.add(call.arguments as Map<*, *>)
            result.success(null)
        }
        // "ready" is sent after the handler is set, so the "control" call the app makes after the
        // scan is captured.
        dart.invokeFromDart("upimeMethod", "ready", null, null)

        // The board asks for a scan (exec event 23) with its meeting id; the scanner reads a code from the camera.
        callFromDart("ctrl", mapOf("message" to listOf(3000, 23, "m9001")))
        // The scanner is started from the application context, so its intent is read from the
        // application's shadow.
        val scan = shadowOf(app).nextStartedActivity
        assertEquals(QrCodeActivity::class.java.name, scan.component!!.className)
        // The camera permission is granted before setup so the scanner can open the camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QrCodeActivity::class.java, scan).setup()
        // The surface change to 640 by 480 is what lets the preview start at that frame size.
        shadowOf(scanner.get().findViewById<android.view.SurfaceView>(cn.briretix.yxt.base.R.id.qr_code_preview))
            .fakeSurfaceHolder.emitSurfaceChanged(0, 640, 480)
        val code = server!!.url() + "/scanLogin?code=L1"
        // The QR matrix is 400 by 400 modules, one pixel each, encoding the scan-login address of
        // the stub server.
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode(code, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400)
        // The frame is NV21-sized: 640 × 480 = 307200 luma bytes plus half that for chroma, 460800
        // bytes in all, every one set to -1, white luma.
        val frame = ByteArray(640 * 480 * 3 / 2) { -1 }
        // Dark modules become 0 in the luma plane, shifted 40 rows down and 120 columns right,
        // which centres the code: (480 − 400) / 2 = 40 and (640 − 400) / 2 = 120.
        for (y in 0 until 400) for (x in 0 until 400) if (matrix[x, y]) frame[(y + 40) * 640 + x + 120] = 0
        // The camera is read from the private field "camera" by reflection, so renaming that field
        // breaks the test.
        val camera = QrCodeActivity::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(scanner.get())
        // invokePreviewCallback delivers the frame as though the camera had produced it.
        shadowOf(camera as android.hardware.Camera).invokePreviewCallback(frame)

        // The scanner finishes once it has decoded the frame and acted on it.
        idleUntil { scanner.get().isFinishing }
        val page = shadowOf(app).nextStartedActivity
        // The login page is checked by class name as a string.
        assertEquals("com.briretix.student.lib.login.qrcode.WebActivity", page.component!!.className)
        assertEquals(code, page.getBundleExtra("scan_type_login")!!.getString("url"))
        // The board gets exactly one control call, scanCodeFinish, carrying the meeting id it sent
        // with the scan request.
        assertEquals(mapOf("name" to "scanCodeFinish", "value" to "m9001"), controls.single())
        scanner.destroy()
        classroom.destroy()
    }

    @Test
    fun shopPageOpensAsItsOwnScreenWhileNoClassroomIsShown() {
        server = MainScreenServer.start("tea2001")
        val app = RuntimeEnvironment.getApplication()
        // The classroom intent is taken but no FlutterUpimeActivity is built from it, so no
        // classroom is on screen when the shop page opens.
        enterFromTeachingPage()

        // The address is padded with spaces on both sides; the startsWith check below shows it is
        // trimmed before use.
        callFromDart("openShopPageUrl", mapOf("url" to " " + server!!.url() + "/shop/home "))
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ShopPageActivity::class.java.name, opened.component!!.className)
        val url = opened.getStringExtra("shop_page_url")!!
        assertTrue(url, url.startsWith(server!!.url() + "/shop/home"))
        val shop = Robolectric.buildActivity(ShopPageActivity::class.java, opened).setup()
        val page = shop.get().supportFragmentManager.fragments.filterIsInstance<ShopPageFragment>().single()
        assertEquals(url, shadowOf(page.webView.view as android.webkit.WebView).lastLoadedUrl)
        // The shop screen asks for a landscape orientation.
        assertTrue(ShopPageOrientationHelper.isLandscapeOrientation(shop.get().requestedOrientation))
        // Tapping the overlay area finishes the shop screen.
        tap(shop.get().findViewById<android.view.View>(cn.briretix.yxt.base.R.id.shop_page_overlay))
        assertTrue(shop.get().isFinishing)
        shop.destroy()
    }

    /** On a pad, a shop address without a query gets the pad flag as its first parameter. */
    @Test
    fun padShopPageAddressStartsItsQueryWithThePadFlag() {
        server = MainScreenServer.start("tea2001")
        val app = RuntimeEnvironment.getApplication()
        enterFromTeachingPage()
        // The pad flag is global state; the finally block resets it so later tests see a phone.
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, true)
        try {
            callFromDart("openShopPageUrl", mapOf("url" to server!!.url() + "/shop/home"))
            val url = shadowOf(app).nextStartedActivity.getStringExtra("shop_page_url")!!
            // The flag is added as the first query parameter and followed by "&", and the count
            // below proves no second '?' was added.
            assertTrue(url, url.startsWith(server!!.url() + "/shop/home?isAndroidPad=true&"))
            assertEquals(1, url.count { it == '?' })
        } finally {
            cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        }
    }

    @Test
    fun courseClassWithoutKeptApartDataStartsFromThePageAndEndsWithItsQuestionnaire() {
        server = MainScreenServer.start("stu1001")
        // A d_dataIsolatedByClass value of 0 in the org's board settings must leave the config
        // with no isolated group.
        val board = com.google.gson.JsonObject().apply { addProperty("d_dataIsolatedByClass", 0) }
        server!!.state().org(1).getAsJsonObject("settings").add("board", board)
        val app = RuntimeEnvironment.getApplication()
        // The homework page's web bridge asks for the class (upimeBridge_launch).
        val intent = android.content.Intent(app, cn.briretix.yxt.base.global.FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        // The homework page is hosted by FragmentContainerActivity under the key
        // fragment_my_homework and is expected to be a SinglePageFragment.
        val screen = Robolectric.buildActivity(cn.briretix.yxt.base.global.FragmentContainerActivity::class.java, intent).setup()
        val page = screen.get().supportFragmentManager.fragments.filterIsInstance<cn.briretix.yxt.base.base.SinglePageFragment>().single()
        // taskGen 5 marks the class as a course's class, which later makes the ended class pop the
        // questionnaire.
        page.upimeBridge_launch("""[{"liveclassOrgId":1,"myid":9001,"title":"有理数","taskGen":5,"taskType":1}]""")
        var started: android.content.Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(FlutterUpimeActivity::class.java.name, started!!.component!!.className)
        val config = Globals.upimeConfig as ClassConfig
        // Signed in as stu1001, the user joins as a listener.
        assertTrue(config.classURL, config.classURL.contains("userType=listener"))
        assertEquals(4, config.classMember.size)
        assertEquals(null, config.isolatedGroup)

        // A course's class (task 5) that ends (exec event 2, exit code 3) has the page pop its questionnaire.
        val classroom = Robolectric.buildActivity(FlutterUpimeActivity::class.java, started).setup()
        dart.invokeFromDart("upimeMethod", "ready", null, null)
        callFromDart("ctrl", mapOf("message" to listOf(3000, 2)))
        val web = shadowOf(page.webView.view as android.webkit.WebView)
        // The questionnaire is asked for through JavaScript on the page's WebView; the next check
        // expects the meeting id as its argument.
        idleUntil { web.lastEvaluatedJavascript?.contains("popQuestionnaire") == true }
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("(\"m9001\")"))
        classroom.destroy()
        screen.destroy()
    }

    @Test
    fun preparedLessonSavesThroughTheDialogAndReportsTheUploadOutcome() {
        server = MainScreenServer.start("tea2001")
        val app = RuntimeEnvironment.getApplication()
        val replies = mutableListOf<Map<*, *>>()
        dart.setDartHandler("upimeMethod") { call, result ->
            if (call.method == "dealTool") replies.add(call.arguments as Map<*, *>)
            result.success(null)
        }
        // The prepared lesson is entered by title without any page; it starts
        // PrepareLessonActivity with a speaker config.
        EnterClassManager.instance.enterClassForPrepareLesson(app, "分数复习")
        var started: android.content.Intent? = null
        idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(PrepareLessonActivity::class.java.name, started!!.component!!.className)
        assertEquals("speaker", (Globals.upimeConfig as PrepareLessonConfig).userType)
        val controller = Robolectric.buildActivity(PrepareLessonActivity::class.java, started).setup()
        dart.invokeFromDart("upimeMethod", "ready", null, null)

        // Saving (exec event 36) opens the save dialog named after the lesson; confirming checks
        // the folder for the name, then uploads; the object-storage upload fails as the code has
        // it (its strings are hidden), and the board hears the failure.
        val board = java.io.File(app.filesDir, "preparelesson/board").apply { mkdirs(); resolve("page.pb").writeText("pb") }
        callFromDart("ctrl", mapOf("message" to listOf(3000, 36, mapOf("uploadDir" to board.path))))
        // Cast at once because the save dialog is already up when callFromDart's wait returns.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as UploadFileDialog
        val name = dialog.findViewById<android.widget.EditText>(cn.briretix.yxt.base.R.id.input_text).text.toString()
        assertTrue(name, name.startsWith("分数复习_"))

        // The folder is chosen in the picker: it lists the folders of the teacher's own files.
        server!!.state().list("files").add(com.google.gson.JsonParser.parseString(
            """{"id": 5901, "userId": 2001, "name": "教案", "dir": true, "parentId": "5101"}"""))
        // The stub gets folder 5901 of user 2001 before the picker opens; the wait below expects
        // it to be the only folder listed.
        tap(dialog.findViewById<android.view.View>(cn.briretix.yxt.base.R.id.select_folder))
        val picker = Robolectric.buildActivity(SelectFolderActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val folders = picker.get().findViewById<android.widget.ListView>(cn.briretix.yxt.base.R.id.select_folder_list)
        // The folders load asynchronously, so the test waits for the single entry before tapping
        // it.
        idleUntil { folders.adapter.count == 1 }
        tap(folders.getChildAt(0))
        tap(picker.get().findViewById<android.view.View>(cn.briretix.yxt.base.R.id.select_folder_confirm))
        assertTrue(picker.get().isFinishing)
        assertEquals("教案", dialog.findViewById<android.widget.TextView>(cn.briretix.yxt.base.R.id.name_target_folder).text)
        picker.destroy()

        // A file of that name is in the folder already: replacing it is asked first.
        server!!.state().list("files").add(com.google.gson.JsonParser.parseString(
            """{"id": 5902, "userId": 2001, "name": "$name.pb", "dir": false, "parentId": "5901"}"""))
        // A file named after the save name plus ".pb" already sits in folder 5901, so confirming
        // shows a SimpleDialog first, and its ok button lets the upload go on.
        tap(dialog.findViewById<android.view.View>(cn.briretix.yxt.base.R.id.confirm_btn))
        idleUntil { org.robolectric.shadows.ShadowDialog.getLatestDialog() is cn.briretix.yxt.commonui.dialog.middle.SimpleDialog }
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.view.View>(cn.briretix.yxt.base.R.id.ok))
        idleUntil { replies.any { it["name"] == "savePrepareResult" } }
        assertEquals(1, replies.last { it["name"] == "savePrepareResult" }["code"])
        // The duplicate check must be sent for the chosen folder, whose id 5901 appears in the
        // request body.
        assertTrue(server!!.lastRequest("/userfiles/checkDupFile").body.contains("5901"))

        // Exec event 37 closes the prepare-lesson screen.
        callFromDart("ctrl", mapOf("message" to listOf(3000, 37)))
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
