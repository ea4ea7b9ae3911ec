package cn.briretix.yxt.homework

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.activity.ThirdPartyPageActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.MainScreenServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class PageRoutesAndLocationTest {

    private var server: StubServer? = null
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        screens.forEach { it.destroy() } // the page's EventBus listener goes with its screen
        server?.stop()
    }

    /** A page opens an outside link in the third-party page, and asks where the device is: place and address. */
    private fun openPage(): Pair<FragmentContainerActivity, ZyFragmentNew> {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { screens.add(it) }.get()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
    }

    @Test
    fun pageOpensLinksAndGetsItsAddress() {
        val app = RuntimeEnvironment.getApplication()
        val (activity, page) = openPage()

        page.openLink("""["{\"url\":\"https://partner.example/apply\",\"callB\":\"backCb\"}"]""")
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(ThirdPartyPageActivity::class.java.name, link.component!!.className)
        assertEquals("https://partner.example/apply", link.getStringExtra("third_party_page_url"))
        assertEquals("backCb", link.getStringExtra("third_party_page_callback"))

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 39.9930
            longitude = 116.3470
            time = System.currentTimeMillis()
        })
        page.requestLocation("""[{"cb":"whereCb"}]""")
        assertEquals("javascript:window.__record_callback(\"whereCb\",\"北京市海淀区\", \"学院路12号北门实验中学\");", whereCbOf(page))
    }

    /** The page's answer to its location request (whereCb), once the backend has named the place. */
    private fun whereCbOf(page: ZyFragmentNew): String? {
        val web = shadowOf(page.webView.view as WebView)
        var told: String? = null
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            told = web.lastEvaluatedJavascript
            if (told?.contains("whereCb") == true) break
            Thread.sleep(25)
        }
        return told
    }

    /** Indoors, with GPS on but no satellite fix and nothing known yet, the page gets its address from the network's fix. */
    @Test
    fun pageGetsItsAddressFromTheNetworkWhenGpsHasNoFix() {
        val app = RuntimeEnvironment.getApplication()
        val (_, page) = openPage()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        page.requestLocation("""[{"cb":"whereCb"}]""")
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 39.9930
            longitude = 116.3470
            time = System.currentTimeMillis()
        })
        assertEquals("javascript:window.__record_callback(\"whereCb\",\"北京市海淀区\", \"学院路12号北门实验中学\");", whereCbOf(page))
    }

    /** A page sends the user to a file's player at a time: the single-page app's player page for that file. */
    @Test
    fun pageNavigatesToThePlayer() {
        val (activity, page) = openPage()
        page.navigateTo("""[{"name":"第1课","fileId":"f9","timestamp":30}]""")
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(ThirdPartyPageActivity::class.java.name, player.component!!.className)
        val url = player.getStringExtra("third_party_page_url")!!
        assertTrue(url, url.contains("player") && url.contains("P403_COMMON_FILE_ID=f9") && url.contains("timestamp=30"))
    }

    /** The player page (a BaseWebViewActivity) keeps where the user stopped in a file, hands it back, and forgets it. */
    @Test
    fun playerPageKeepsTheWatchProgress() {
        val (activity, page) = openPage()
        page.navigateTo("""[{"name":"第1课","fileId":"f9","timestamp":30}]""")
        val player = Robolectric.buildActivity(ThirdPartyPageActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().also { screens.add(it) }.get()
        fun webOf(view: android.view.View): WebView? = view as? WebView
            ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webOf(group.getChildAt(it)) } }
        val web = shadowOf(webOf(player.window.decorView)!!)
        player.saveWatchProgress("""[{"fileId":"f9","dirId":"d1","duration":600,"maxProgress":300,"lastProgress":240}]""")
        player.getWatchProgress("""[{"fileId":"f9","dirId":"d1","callB":"progCb"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("\"progCb\",{\"fileId\":\"f9\",\"dirId\":\"d1\",\"duration\":600,\"maxProgress\":300,\"lastProgress\":240}"))
        player.deleteWatchProgress("""[{"fileId":"f9","dirId":"d1"}]""")
        player.getWatchProgress("""[{"fileId":"f9","dirId":"d1","callB":"progCb"}]""")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:window.__record_callback(\"progCb\",null);", web.lastEvaluatedJavascript)
    }

    /** A page that turns the screen asks for landscape (full screen), and back to portrait. */
    @Test
    fun pageTurnsTheScreen() {
        val (activity, page) = openPage()
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(activity, false) // a pad keeps its orientation
        page.setScreenIsRotate("[true]")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        page.setScreenIsRotate("[false]")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    /** A page asking a guest to log in from the mall opens the login, to come back to the mall's query; a logged-in user stays. */
    @Test
    fun clientLoginOpensTheLoginForAGuest() {
        val (activity, page) = openPage()
        val app = shadowOf(activity.application)
        val ask = """[{"successTo":{"appType":"market","query":"productId=402"}}]"""
        page.clientLogin(ask)
        assertNull(app.nextStartedActivity)
        cn.briretix.yxt.http.util.login.LoginRespUtil.setUserInfo(null)
        // ARouter keeps the Application of the first test in this JVM; a device has only one.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, activity.application)
        page.clientLogin(ask)
        val login = app.nextStartedActivity
        assertEquals(com.briretix.student.lib.login.LoginActivity::class.java.name, login.component!!.className)
        assertEquals("productId=402", login.getStringExtra("extra_mall_back_query"))
        assertTrue(login.getBooleanExtra("extra_from_mall", false))
    }

    /** A page's jumpTo takes the main screen to the user's own (mine) section. */
    @Test
    fun jumpToShowsTheMineSection() {
        val (_, page) = openPage()
        val main = Robolectric.buildActivity(com.briretix.student.lib.app.MainActivity::class.java).setup().also { screens.add(it) }.get()
        page.jumpTo("[]")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(com.briretix.student.lib.app.MainActivity.SECTION_MINE, main.currentSection)
    }

    /**
     * The page's small window: without the permission the app asks for it (its OK opens the
     * settings); with it the screen goes picture-in-picture, and the page hears when it leaves it.
     */
    @Test
    fun pageOpensItsSmallWindow() {
        val (activity, page) = openPage()
        val appOps = shadowOf(activity.getSystemService(android.app.AppOpsManager::class.java))
        fun allowPip(mode: Int) = appOps.setMode(android.app.AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), activity.packageName, mode)
        page.checkSmallWindowStatus("""["pipCb"]""")
        allowPip(android.app.AppOpsManager.MODE_ERRORED)
        page.openSmallWindow("")
        val ask = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        tap(ask.findViewById<android.view.View>(R.id.ok))
        assertEquals("android.settings.PICTURE_IN_PICTURE_SETTINGS", shadowOf(activity.application).nextStartedActivity.action)

        allowPip(android.app.AppOpsManager.MODE_ALLOWED)
        page.openSmallWindow("")
        assertTrue(activity.isInPictureInPictureMode)
        val web = shadowOf(page.webView.view as WebView)
        activity.onPictureInPictureModeChanged(true, activity.resources.configuration) // the system's answers
        activity.onPictureInPictureModeChanged(false, activity.resources.configuration)
        assertEquals("javascript:__record_callback(\"pipCb\",0);", web.lastEvaluatedJavascript)
    }
}
