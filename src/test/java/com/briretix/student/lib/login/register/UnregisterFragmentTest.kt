/*
 * Drives account deactivation from the settings screen against a MainScreenServer logged in as
 * stu1004. openDeactivationPage taps the settings row until it starts a screen, then builds that
 * screen. The tests check that the unregister URL is loaded and that completion closes the page,
 * logs out, closes settings and opens login. They also check that back first asks the web page
 * whether it handled the press.
 */
package com.briretix.student.lib.login.register

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class UnregisterFragmentTest {
    private val server = MainScreenServer.start("stu1004") // no open order, so the account may be deactivated
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /** The settings screen, and the deactivation page that its row opens. */
    private fun openDeactivationPage(): Pair<FragmentContainerActivity, FragmentContainerActivity> {
        val intent = Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content", "setting_student")
        val settings = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        var opened: Intent? = null
        // The row is tapped again on each round, since it may start nothing until settings has
        // loaded.
        idleUntil {
            tap(settings.findViewById<View>(R.id.deactivate_rl))
            opened = shadowOf(app).nextStartedActivity
            opened != null
        }
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, opened).setup().get()
        return settings to page
    }

    @Test
    fun deactivationPageOpensFromSettingsAndClosesWhenThePageIsDoneAndTheUserIsLoggedOut() {
        val (settings, page) = openDeactivationPage()
        val unregister = page.supportFragmentManager.fragments.filterIsInstance<UnregisterFragment>().single()
        // The WebView is expected as the first child of the root layout.
        val web = unregister.requireView().findViewById<RelativeLayout>(R.id.root).getChildAt(0) as WebView
        assertEquals(SingleUrlGetter.unregisterPhoneAccountUrl(), shadowOf(web).lastLoadedUrl)
        // Any completion payload, here "{}", must close the page and start the logout.
        unregister.unregisterCompleted("{}")
        assertTrue(page.isFinishing)
        // The logout runs after a short delay, so the clock is moved 100 ms before checking it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        assertNull(LoginRespUtil.getUser())
        assertTrue(settings.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun backOnTheDeactivationPageLeavesItOpenWhenThePageGoesBackItself() {
        val (_, page) = openDeactivationPage()
        val unregister = page.supportFragmentManager.fragments.filterIsInstance<UnregisterFragment>().single()
        val web = unregister.requireView().findViewById<RelativeLayout>(R.id.root).getChildAt(0) as WebView
        page.onBackPressed()
        // "true" means the web page went back itself, so the screen must stay open.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("true")
        assertFalse(page.isFinishing)
        page.onBackPressed()
        // "false" means the page had nothing to go back to, so the screen must close.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("false")
        assertTrue(page.isFinishing)
    }
}
