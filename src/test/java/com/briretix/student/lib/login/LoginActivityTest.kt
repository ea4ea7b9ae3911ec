/*
 * Drives the login screen through LoginScreen, which plays the user and the slider captcha against
 * a stub server, and checks where each path leads. The paths are SMS login, a phone with two
 * accounts, refused input, a second start that reuses the kept session, and the register and
 * forgot-password pages reached from the account form. Each test gets its own server, stopped
 * after the test.
 */
package com.briretix.student.lib.login

import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.app.SplashActivity
import com.briretix.student.lib.login.register.RegisterFragment
import com.briretix.student.lib.login.pwd.ForgetPasswordFragment
import com.briretix.student.lib.login.LoginScreen.Companion.idle
import cn.briretix.yxt.base.global.FragmentContainerActivity
import com.briretix.student.lib.login.LoginScreen.Companion.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * LoginScreen starts a TestServer by default, and JUnit builds a new test instance per test,
     * so no server state is shared between tests.
     */
    private val screen = LoginScreen()

    @After
    fun stop() = screen.server.stop()

    @Test
    fun smsLoginPassesSliderAndProofOfWorkThenOpensHome() {
        // login ticks the privacy box, types the phone, passes the slider and then types the code
        // the server recorded for that phone.
        screen.open().login("13800000001")
        assertEquals(MainActivity::class.java.name, screen.nextStarted().component!!.className)
        assertEquals("stu1001", LoginRespUtil.getUserLoginName())
        // A field named "answer" in the phone login body shows that the proof-of-work step ran
        // before the request.
        assertTrue(screen.server.lastRequest("/api/loginByPhone")!!.body.contains("\"answer\""))
        // The organisation's settings are fetched and kept for the pages that read them.
        waitFor { OrgSettingUtil.instance.getOrgSettingResp()?.orgId == LoginRespUtil.getUserOrgId() }
        // and whether it offers the AI learning assessment (the mine page's grow-space row)
        waitFor { screen.server.lastRequest("/resourceaiconvert/api/v1/nc/learn/assess/open") != null }
        // This flag is true only after the assess request above has been answered and stored.
        waitFor { OrgSettingUtil.instance.getAILearnAssess() }
    }

    @Test
    fun phoneWithTwoAccountsAsksWhichOne() {
        // The server holds two accounts for this phone, so the app must ask which one to use
        // before opening home.
        screen.open().login("13800000002")
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val rows = ShadowDialog.getLatestDialog().findViewById<android.widget.LinearLayout>(R.id.ll_select_account_list)
        // One row per account; the second row is tapped, so the login must end as stu1003.
        assertEquals(2, rows.childCount)
        tap(rows.getChildAt(1))
        assertEquals(MainActivity::class.java.name, screen.nextStarted().component!!.className)
        assertEquals("stu1003", LoginRespUtil.getUserLoginName())
    }

    @Test
    fun wrongCodeEmptyPhoneAndFailedCaptchaAreRefused() {
        screen.open()
        // Only privacy is accepted and no phone is typed, so both buttons must stay disabled.
        screen.agreePrivacy()
        // with no phone number both buttons are off, look it, and a press asks nothing
        val codeButton = screen.activity.findViewById<TextView>(R.id.tv_verify_code_security_code)
        // 0.4 is the alpha that marks a button as off.
        assertEquals(0.4f, codeButton.alpha)
        assertEquals(0.4f, screen.activity.findViewById<TextView>(R.id.bt_verify_code_login).alpha)
        // With the button off, the tap must return false and no captcha page may be started for a
        // result.
        assertFalse(tap(codeButton))
        assertEquals(null, shadowOf(screen.activity).nextStartedActivityForResult)

        screen.typePhone("13800000001")
        // An empty validate value makes the captcha page fail its check, which must surface as the
        // security_code_error toast.
        screen.passSlider(validate = "")
        waitFor { ShadowToast.getTextOfLatestToast() == screen.activity.getString(R.string.security_code_error) }

        // "000000" replaces the code the server sent, so the login must be refused with the
        // wrong_sms_code tip and no next screen.
        screen.login("13800000001", code = "000000")
        waitFor { tipText() == screen.activity.getString(R.string.wrong_sms_code) }
        assertEquals(null, shadowOf(screen.activity).nextStartedActivity)
    }

    /**
     * Reads the tip text as the first child of the latest dialog's content view. It returns null
     * when there is no dialog or when that child is not a TextView.
     */
    private fun tipText(): CharSequence? {
        val content = ShadowDialog.getLatestDialog()?.findViewById<ViewGroup>(android.R.id.content) ?: return null
        return (content.getChildAt(0) as? TextView)?.text
    }

    @Test
    fun secondStartLogsInWithTheKeptSession() {
        screen.open().login("13800000001")
        // Consumes the home intent from the first login so the next nextStarted call sees only
        // intents from the second start.
        screen.nextStarted()
        // the next start from the launcher: the splash (privacy accepted at the first start) opens the login screen
        val app = screen.activity.application as MainApplication
        // Marks privacy as accepted, as it would be after the first start, so the splash goes on
        // to the login screen.
        app.setPrivacy(true)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // The second login screen is built from the intent the splash started, just as the
        // launcher path would build it.
        val second = Robolectric.buildActivity(LoginActivity::class.java, screen.nextStarted(splash)).setup().get()
        assertEquals(MainActivity::class.java.name, screen.nextStarted(second).component!!.className)
        // Exactly two phone logins are expected, one per start, so the second start logs in by
        // itself without the user typing anything.
        assertEquals(2, screen.server.requests().count { it.path.endsWith("/api/loginByPhone") })
    }

    @Test
    fun registerPageHandsTheNewAccountToTheLoginScreen() {
        // The register link sits on the account form, so that form is shown first.
        screen.open().openAccountForm()
        tap(screen.activity.findViewById<TextView>(R.id.tv_login_register))
        // The register page is built from the intent the login screen started.
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(screen.activity).nextStartedActivity).setup().get()
        val register = page.supportFragmentManager.fragments.filterIsInstance<RegisterFragment>().single()
        // A JSON array with one account stands in for the web page's result. The page must close,
        // and the login screen must log in as that account.
        register.registerCompleted("[{\"userName\":\"stu1004\",\"password\":\"pass1004\"}]")
        assertTrue(page.isFinishing)
        assertEquals(MainActivity::class.java.name, screen.nextStarted().component!!.className)
        assertEquals("stu1004", LoginRespUtil.getUserLoginName())
    }

    @Test
    fun forgotPasswordPageGetsTheSliderResult() {
        screen.open().openAccountForm()
        tap(screen.activity.findViewById<TextView>(R.id.tv_login_forget_password))
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(screen.activity).nextStartedActivity).setup().get()
        val forget = page.supportFragmentManager.fragments.filterIsInstance<ForgetPasswordFragment>().single()
        // The JSON array names the page's callback, "onSlider", which must be used again when the
        // slider result comes back.
        forget.startGraphCaptch("[\"onSlider\"]")
        idle()
        val started = shadowOf(page).nextStartedActivityForResult
        assertEquals(SliderValidationActivity::class.java.name, started.intent.component!!.className)
        // A hand-made slider result with captcha id "c1" replaces a real slider run.
        val result = android.content.Intent().putExtra("INTENT_VALIDATION_RESULT", "{\"captchaId\":\"c1\",\"validate\":\"t\"}")
        shadowOf(page).receiveResult(started.intent, android.app.Activity.RESULT_OK, result)
        val web = page.findViewById<android.view.ViewGroup>(R.id.reporter).getChildAt(0) as android.webkit.WebView
        // The result must be passed into the web page through __record_callback under the callback
        // name given earlier.
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("__record_callback(\"onSlider\",{\"captchaId\":\"c1\""))
    }
}
