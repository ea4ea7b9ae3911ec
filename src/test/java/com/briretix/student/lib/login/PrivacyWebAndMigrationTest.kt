/*
 * Checks two screens. The first is the privacy web page hosted in FragmentContainerActivity, which
 * loads the URL it is given and closes its screen when the page reports completion. The second is
 * the migration page, whose download button opens the organisation's download centre in a browser
 * once the custom config has been requested.
 */
package com.briretix.student.lib.login

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MigrationToBriretixActivity
import com.briretix.student.lib.login.privacy.PrivacyWebFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class PrivacyWebAndMigrationTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun privacyWebPageClosesItsScreenWhenThePageCompletes() {
        val url = server.url() + "/privacy"
        // The container reads the fragment class from fragment_content_class, the bar title from
        // title, and the page address from EXTRA_URL.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", PrivacyWebFragment::class.java.name)
            .putExtra("title", "隐私政策").putExtra(PrivacyWebFragment.EXTRA_URL, url)
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<PrivacyWebFragment>().single()
        // The WebView is expected as the first child of activity_main.
        val web = fragment.requireView().findViewById<FrameLayout>(R.id.activity_main).getChildAt(0) as android.webkit.WebView
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // Any completion payload, here "{}", must close the hosting screen.
        fragment.complete("{}")
        assertTrue(page.isFinishing)
    }

    @Test
    fun migrationPageDownloadsFromTheOrganisationsDownloadCentre() {
        val page = Robolectric.buildActivity(MigrationToBriretixActivity::class.java).setup().get()
        idleUntil { server.lastRequest("/api/getCustomConfig") != null }
        var opened: Intent? = null
        // The button is tapped again on each round until it starts something, since the address
        // may not be known on the first tap.
        idleUntil {
            tap(page.findViewById<View>(R.id.bt_download))
            opened = shadowOf(page).nextStartedActivity
            opened != null
        }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        // The expected address is organisation 1's "web" value followed by
        // "/#/root/home/downloadCenter/d".
        assertEquals(server.state().org(1).get("web").asString + "/#/root/home/downloadCenter/d", opened!!.dataString)
    }
}
