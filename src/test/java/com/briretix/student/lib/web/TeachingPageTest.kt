/*
 * Opens CustomSecondaryActivity on the page_teaching module and drives its TeachingFragment
 * through the methods the web page calls. It checks the started activity, the broadcasts sent for
 * full screen, back handling and the dialog from joinClass. The StubServer for tea2001 is stopped
 * after the test.
 */
package com.briretix.student.lib.web

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.app.ai.CustomSecondaryActivity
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
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class TeachingPageTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * The teaching-research page (the organisation's "page_teaching" module) starts a fast live
     * class it lists, goes full screen (the main bar hides, back goes to the page), and offers the
     * experience class.
     */
    @Test
    fun teachingPageLaunchesFastLiveGoesFullScreenAndOffersTheExperienceClass() {
        server = MainScreenServer.start("tea2001")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(CustomSecondaryActivity::class.java,
            Intent(app, CustomSecondaryActivity::class.java).putExtra(CustomSecondaryActivity.EXTRA_PAGE, "page_teaching"))
            .setup().get()
        // single throws unless exactly one TeachingFragment is attached.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<TeachingFragment>().single()
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        // The argument is a JSON array with one item. Its myid 7001 must reach FastLiveActivity as
        // the string "7001" under extra_meeting_id in the fast_live_info bundle.
        page.upimeBridge_launch("""[{"myid":7001,"orgId":1,"liveclassOrgId":1,"title":"速课","taskType":2}]""")
        idle()
        val live = shadowOf(app).nextStartedActivity
        assertEquals("com.briretix.student.lib.liveclass.fastlive.FastLiveActivity", live.component!!.className)
        assertEquals("7001", live.getBundleExtra("fast_live_info")!!.getString("extra_meeting_id"))

        // Both "[true]" and the bare "false" are accepted. Each turn sends a broadcast, and the
        // last one sent is checked.
        page.requireFullscreen("[true]")
        assertEquals("main na hide", shadowOf(app).broadcastIntents.last().action)
        // In full screen the page takes back: it returns true and evaluates script naming
        // nativeBack in the WebView. After leaving full screen it returns false, so the activity
        // handles back.
        assertTrue(page.onBackPressed())
        idle()
        assertTrue(shadowOf(page.webView.view as WebView).lastEvaluatedJavascript.contains("nativeBack"))
        page.requireFullscreen("false")
        assertEquals("main na show", shadowOf(app).broadcastIntents.last().action)
        assertFalse(page.onBackPressed())

        // An empty argument still shows a dialog.
        page.joinClass("")
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
