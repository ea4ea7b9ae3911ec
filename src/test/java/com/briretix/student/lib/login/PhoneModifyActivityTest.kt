/*
 * Checks the phone binding screen for a logged-in stu1004. The code button opens the slider page,
 * and the slider's result is handed back to the screen. The server then sends an SMS code to the
 * new number, and submitting it stores that number on the user. A second test checks that the code
 * button runs a countdown and asks again through the slider once it ends.
 */
package com.briretix.student.lib.login

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.login.pow.LoginPowRepository
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.app.PhoneModifyActivity
import com.briretix.util.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneModifyActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    /** stu1004, logged in, on the phone form with a new number entered. */
    private fun openAsStu1004(): PhoneModifyActivity {
        // Logs in by password with the proof-of-work answer attached, so the binding calls carry a
        // valid session.
        val request = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = SpUtil.getDeviceUUID())
        LoginRespUtil.setUserInfo(LoginPowRepository.attach(request).flatMap { RetrofitHelper.getService().login(it) }.blockingFirst())
        val activity = Robolectric.buildActivity(PhoneModifyActivity::class.java).setup().get()
        // The new number is typed before the code is asked for, since the server sends the code to
        // it.
        activity.findViewById<EditText>(R.id.phone_et).setText("13700000009")
        return activity
    }

    /** The code button, then the slider passed: the form gets the slider's answer. */
    private fun askForCodeThroughSlider(activity: PhoneModifyActivity, code: TextView) {
        tap(code)
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The slider page is started for a result, possibly after a network step, so the test
        // waits for it.
        idleUntil { started = shadowOf(activity).nextStartedActivityForResult; started != null }
        val slider = Robolectric.buildActivity(SliderValidationActivity::class.java, started!!.intent).setup().get()
        // A fresh captcha id from the server makes the slider's answer refer to one the server
        // issued.
        val captchaId = RetrofitHelper.getService().getCapaChaId().blockingFirst().captchaId
        slider.getData("{\"captchaId\":\"$captchaId\",\"validate\":\"track-0:1,260:2\"}")
        // The slider sets its result only after its own check finishes, so the test waits before
        // handing it back.
        idleUntil { shadowOf(slider).resultIntent != null }
        shadowOf(activity).receiveResult(started!!.intent, shadowOf(slider).resultCode, shadowOf(slider).resultIntent)
    }

    @Test
    fun bindsANewPhoneAfterSliderAndSmsCode() {
        val activity = openAsStu1004()
        askForCodeThroughSlider(activity, activity.findViewById(R.id.security_code_tv))
        idleUntil { server.state().lastSmsCode("13700000009") != null }
        activity.findViewById<EditText>(R.id.security_code_et).setText(server.state().lastSmsCode("13700000009"))
        tap(activity.findViewById<TextView>(R.id.btn_submita))
        // Finishing is the screen's signal that the binding succeeded.
        idleUntil { activity.isFinishing }
        // The stored user must now carry the new number, not only the server's record.
        assertEquals("13700000009", LoginRespUtil.getUser()!!.mobile)
    }

    /** Once the code's 60 s countdown ends, the code button asks for a new code again, through the slider. */
    @Test
    fun asksForANewCodeOnceTheCountdownEnds() {
        val activity = openAsStu1004()
        val code = activity.findViewById<TextView>(R.id.security_code_tv)
        askForCodeThroughSlider(activity, code)
        // The countdown starts at "60s" once the code has been sent.
        idleUntil { code.text.toString() == "60s" }

        // Running the clock 61 seconds, one past the countdown, lets it finish and restore the
        // button's label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(activity.getString(R.string.get_security_code), code.text.toString())
        // The tap must now be handled, and it must again lead to the slider page.
        assertTrue(tap(code))
        idleUntil { shadowOf(activity).nextStartedActivityForResult != null }
    }
}
