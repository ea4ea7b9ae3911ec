/*
 * Test helper: the backend stand-in the app is pointed at (TestServer), and a user playing the
 * login screen: the SMS form, the slider captcha page (its jsBridge, as the page calls it) and
 * the code the server sent.
 */
package com.briretix.student.lib.login

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.http.api.RetrofitHelper
import com.briretix.student.lib.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

class LoginScreen(val server: StubServer = TestServer.start()) {
    lateinit var controller: ActivityController<LoginActivity>
    val activity: LoginActivity get() = controller.get()

    fun open(): LoginScreen {
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        return this
    }

    /** The SMS form's "account login" link, which shows the account form. */
    fun openAccountForm() = tap(activity.findViewById<TextView>(R.id.tv_verify_code_username_login))

    fun agreePrivacy() {
        activity.findViewById<CheckBox>(R.id.cb_login_privacy).isChecked = true
    }

    fun typePhone(phone: String) = activity.findViewById<EditText>(R.id.et_verify_code_phone).setText(phone)

    /** Taps "get code" and answers the captcha page; validate "" plays a page that fails the check. */
    fun passSlider(validate: String = "track-0:1,260:2") {
        tap(activity.findViewById<TextView>(R.id.tv_verify_code_security_code))
        val started = shadowOf(activity).nextStartedActivityForResult ?: return
        shadowOf(activity).nextStartedActivity
        val slider = Robolectric.buildActivity(SliderValidationActivity::class.java, started.intent).setup().get()
        val captchaId = RetrofitHelper.getService().getCapaChaId().blockingFirst().captchaId
        slider.getData("{\"captchaId\":\"$captchaId\",\"validate\":\"$validate\"}")
        idle()
        shadowOf(activity).receiveResult(started.intent, shadowOf(slider).resultCode, shadowOf(slider).resultIntent)
    }

    fun login(phone: String, code: String? = null) {
        agreePrivacy()
        typePhone(phone)
        passSlider()
        waitFor { server.state().lastSmsCode(phone) != null }
        activity.findViewById<EditText>(R.id.et_verify_code_security_code).setText(code ?: server.state().lastSmsCode(phone))
        tap(activity.findViewById<TextView>(R.id.bt_verify_code_login))
    }

    /** The next screen the app starts, waiting for the network. */
    fun nextStarted(from: Activity = activity): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(from).nextStartedActivity; intent != null }
        return intent!!
    }

    companion object {
        fun idle() = ShadowLooper.idleMainLooper()

        fun waitFor(condition: () -> Boolean) = idleUntil(done = condition)
    }
}
