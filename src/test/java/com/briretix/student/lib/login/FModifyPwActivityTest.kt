/*
 * Drives the password change screen against the test server after logging stu1004 in by password
 * through the proof-of-work step. A mismatched pair must send nothing to /api/updateInfo. Once
 * both fields match, the save must reach the server and fire the local update broadcast. The MD5
 * of the new password must then be in the server's user record and in SpUtil, and the screen must
 * close a second later.
 */
package com.briretix.student.lib.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.EditText
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.login.pow.LoginPowRepository
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.login.pwd.FModifyPwActivity
import com.briretix.util.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import testsupport.TestServer
import testsupport.idleUntil
import java.util.concurrent.TimeUnit
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class FModifyPwActivityTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    @Test
    fun newPasswordTypedTwiceIsSentAsItsMd5AndAnnounced() {
        // The password goes out as the MD5 of the plain text, and the device id comes from SpUtil,
        // so the login matches what the app itself sends.
        val request = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = SpUtil.getDeviceUUID())
        // attach adds the proof-of-work answer to the request before the login call. setUserInfo
        // keeps the returned session so the screen opens as a logged-in user.
        LoginRespUtil.setUserInfo(LoginPowRepository.attach(request).flatMap { RetrofitHelper.getService().login(it) }.blockingFirst())
        var announced = false
        // Registered before the screen is built so a broadcast sent during the save cannot be
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { announced = true }
        }, IntentFilter("com.briretix.fupdateBroadcast"))
        val page = Robolectric.buildActivity(FModifyPwActivity::class.java).setup().get()
        page.findViewById<EditText>(R.id.et_pw).setText("Abc 中defg1")
        page.findViewById<EditText>(R.id.et_pw_a).setText("Abcdefg2")
        tap(page.findViewById<View>(R.id.btn_submit))
        // The confirm field differs from the first field, so the press must not reach the server
        // at all.
        assertNull(server.lastRequest("/api/updateInfo"))

        page.findViewById<EditText>(R.id.et_pw_a).setText("Abcdefg1")
        // The button takes presses again a second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        tap(page.findViewById<View>(R.id.btn_submit))
        // The broadcast is the only signal the test has that the save finished, so it waits for it
        // before reading the server and SpUtil.
        idleUntil { announced }
        // The first field still holds "Abc 中defg1", yet the MD5 of "Abcdefg1" is expected. This
        // only holds if the screen drops the space and the Chinese character before comparing and
        // hashing.
        assertEquals(MD5.getMD5("Abcdefg1"), server.state().find("users", "myid", 1004).get("passwordMd5").asString)
        assertEquals(MD5.getMD5("Abcdefg1"), SpUtil.getPwdMd5())
        // The screen closes on a delay, so the looper is run another second before checking that
        // it is finishing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(page.isFinishing)
    }
}
