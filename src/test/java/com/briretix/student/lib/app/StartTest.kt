/*
 * Drives SplashActivity from the launcher intent against a TestServer and follows each screen it
 * starts. privacyDialog waits until the nav host's child fragments hold an AcceptPrivacyFragment
 * whose dialog is showing. next waits for the next intent in Robolectric's started-activity queue.
 * The tests cover agreeing (login form, stored acceptance, device check and custom-config
 * requests) and declining (finish, nothing started, the dialog again on relaunch). They also cover
 * the two links in the dialog text and the guest organisation start with and without its mall
 * setting.
 */
package com.briretix.student.lib.app

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import cn.briretix.yxt.http.util.login.LoginStatusUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.app.ai.CustomMainActivity
import com.briretix.student.lib.login.LoginActivity
import com.briretix.student.lib.login.VerificationCodeFragment
import com.briretix.student.lib.login.privacy.AcceptPrivacyFragment
import com.briretix.student.lib.login.privacy.PrivacyContentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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

/** The program's start from the launcher: privacy dialog, accept or decline, login or guest home. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit creates one instance per test, so each test gets its own server, which stop() ends.
     */
    private val server = TestServer.start()
    private val app = MainApplication.getApplication()

    @After
    fun stop() = server.stop()

    private fun launch(): SplashActivity {
        // The launcher intent makes the splash behave as a start from the home screen.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        return Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
    }

    private fun privacyDialog(splash: SplashActivity): AcceptPrivacyFragment {
        var dialog: AcceptPrivacyFragment? = null
        // The dialog appears after launch, so the lookup is retried; a fragment that is found but
        // not yet showing does not end the wait.
        idleUntil {
            val host = splash.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            dialog = host.childFragmentManager.fragments.filterIsInstance<AcceptPrivacyFragment>().firstOrNull()
            dialog?.dialog?.isShowing == true
        }
        // Non-null here, because the wait ended only once the dialog was showing.
        return dialog!!
    }

    private fun next(from: Activity): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns, so successive calls give successive
        // starts.
        idleUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    @Test
    fun acceptingThePrivacyDialogOpensTheSmsLoginForm() {
        val splash = launch()
        tap(privacyDialog(splash).requireView().findViewById<TextView>(R.id.agree))
        val intent = next(splash)
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertTrue(app.acceptPrivacy())
        assertTrue(splash.isFinishing)
        assertNotNull(server.lastRequest("/api/checkAndrodDevice"))
        // The custom-config request must carry the organisation name demoschool in its body.
        assertTrue(server.lastRequest("/api/getCustomConfig")!!.body.contains("demoschool"))
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertTrue(login.supportFragmentManager.findFragmentById(R.id.fl_login_code_form) is VerificationCodeFragment)
    }

    @Test
    fun decliningClosesTheAppAndTheNextStartAsksAgain() {
        val splash = launch()
        tap(privacyDialog(splash).requireView().findViewById<TextView>(R.id.disagree))
        assertTrue(splash.isFinishing)
        assertFalse(app.acceptPrivacy())
        // Declining starts nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(splash).nextStartedActivity)
        // A second launch shows the dialog again, because declining stored no acceptance.
        assertNotNull(privacyDialog(launch()))
    }

    @Test
    fun dialogLinksOpenTheAgreementAndThePolicy() {
        val splash = launch()
        val content = privacyDialog(splash).requireView().findViewById<TextView>(R.id.tv_content)
        // Collects every ClickableSpan across the whole text; the test expects two, in order: the
        // user agreement, then the privacy policy.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        val titles = links.map { link ->
            link.onClick(content)
            // Each click starts PrivacyContentActivity, and that intent is built into an activity
            // so its title and loaded URL can be read.
            val page = Robolectric.buildActivity(PrivacyContentActivity::class.java, next(splash)).setup().get()
            val web = page.findViewById<FrameLayout>(R.id.webview).getChildAt(0) as WebView
            assertTrue(shadowOf(web).lastLoadedUrl.contains("page_id="))
            page.findViewById<TextView>(R.id.tv_title).text.toString()
        }
        assertEquals(listOf(app.getString(R.string.user_privacy_name), app.getString(R.string.privacy_name)), titles)
    }

    /** A start of a package built for the guest organisation (its manifest's OEM), privacy accepted before. */
    private fun guestStart(): Intent {
        // Sets the OEM to jtjy, the guest organisation per the comment above, and marks privacy
        // accepted so the splash goes straight to its next screen.
        YxtAppUtil.setOem("jtjy")
        app.setPrivacy(true)
        val splash = launch()
        return next(splash).also { assertTrue(splash.isFinishing) }
    }

    @Test
    fun guestOrganisationOpensItsHomeWithoutLogin() {
        val intent = guestStart()
        assertEquals(CustomMainActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("extra_guest_mode", false))
        assertTrue(LoginStatusUtil.isGuest())
    }

    @Test
    fun guestOrganisationWithoutMallGoesToLogin() {
        // Sets _mall to 512 in organisation 2's settings on the server; with that value the guest
        // start is expected to go to login and leave guest mode off.
        server.state().org(2).getAsJsonObject("settings").addProperty("_mall", 512)
        assertEquals(LoginActivity::class.java.name, guestStart().component!!.className)
        assertFalse(LoginStatusUtil.isGuest())
    }
}
