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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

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
        val web = shadowOf(page.webView.view as WebView)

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
        var told: String? = null
        for (i in 0 until 400) {
            shadowOf(Looper.getMainLooper()).idle()
            told = web.lastEvaluatedJavascript
            if (told?.contains("whereCb") == true) break
            Thread.sleep(25)
        }
        assertEquals("javascript:window.__record_callback(\"whereCb\",\"北京市海淀区\", \"学院路12号北门实验中学\");", told)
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
}
