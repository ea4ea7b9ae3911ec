/*
 * Covers how a session ends. One test runs the settings logout from either main screen, another
 * sends the app-wide broadcasts that tip, log out or close screens, and a third runs a guest
 * logout. loggedIn logs stu1004 in by password and opens a main screen. send delivers a broadcast
 * and runs the main looper so the receivers have run before the asserts.
 */
package com.briretix.student.lib.login

import android.content.Intent
import android.view.View
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.util.BaseLoginUtil
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.login.pow.LoginPowRepository
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.util.MD5
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.login.LoginStatusUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.app.ai.CustomMainActivity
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
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /** A user logged in by password, as the account form does, on the main screen [home] it opens. */
    private fun loggedIn(home: Class<out BaseActivity> = MainActivity::class.java): BaseActivity {
        val request = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = SpUtil.getDeviceUUID())
        val user = LoginPowRepository.attach(request).flatMap { RetrofitHelper.getService().login(it) }.blockingFirst()
        LoginRespUtil.setUserInfo(user)
        // Keeps the password MD5 as a password login does, so the logout can be checked to clear
        // auto-login.
        SpUtil.setPwdMd5(request.password)
        return Robolectric.buildActivity(home).setup().get()
    }

    private fun send(action: String) {
        // setPackage keeps the broadcast inside the app, and the permission token is passed as the
        // required receiver permission.
        app.sendBroadcast(Intent(action).setPackage(app.packageName), YxtBroadcast.getPermissionToken())
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun theSettingsLogoutClearsTheSessionUnbindsTheDeviceEndsEitherMainScreenAndOpensLogin() {
        // Each pass logs in again and opens a different main screen, so both must react to the
        // same logout.
        for (main in listOf(MainActivity::class.java, CustomMainActivity::class.java)) {
            val home = loggedIn(main)
            // The token is kept before logout so the server can be checked for dropping that
            // session.
            val token = LoginRespUtil.getToken()
            val intent = Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content", "setting_student")
            val settings = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
            tap(settings.findViewById<View>(R.id.loginout_rl))
            ShadowLooper.idleMainLooper()
            assertNull(LoginRespUtil.getUser())
            assertFalse(LoginStatusUtil.canAutoLogin())
            assertTrue(settings.isFinishing && home.isFinishing)
            // The server removing the session is how the device unbinding is seen.
            idleUntil { !server.state().sessions.containsKey(token) }
            // Drains every started intent, so nothing from the first pass leaks into the second.
            val started = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()
            // Exactly one login screen may be started per logout, whatever else was started.
            assertEquals(listOf(LoginActivity::class.java.name), started.filter { it == LoginActivity::class.java.name })
        }
    }

    @Test
    fun sessionBroadcastsOnTheMainScreenTipLogOutAndFinish() {
        val home = loggedIn()
        send("action_token_tip")
        assertEquals(app.getString(R.string.token_tip), ShadowToast.getTextOfLatestToast())
        send("old_interface")
        assertEquals(app.getString(R.string.version_old), ShadowToast.getTextOfLatestToast())
        // Clearing the server's sessions makes the token invalid. The checkPWD call then gets a
        // rejected answer, which must log the app out and close home.
        server.state().sessions.clear()
        DataService.getService().checkPWD("0", object : DataService.CheckPWDResult {
            override fun succeed() {}
            override fun failed() {}
        })
        idleUntil { LoginRespUtil.getUser() == null }
        assertTrue(home.isFinishing)
        // A plain BaseActivity must also obey DESTROY_BASE_ACTIVITY.
        val other = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        send(BaseActivity.DESTROY_BASE_ACTIVITY)
        assertTrue(other.isFinishing)
    }

    @Test
    fun guestLogoutOnlyDropsTheGuestMark() {
        LoginStatusUtil.setGuestMode(true)
        val home = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        assertTrue(LoginStatusUtil.isGuest())
        // In guest mode the token error broadcast must not close the screen.
        send("token error")
        assertFalse(home.isFinishing)
        // Logging out a guest only clears the guest mark, so no login screen may be started.
        BaseLoginUtil.doLogout(home, true)
        assertFalse(LoginStatusUtil.isGuest())
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
