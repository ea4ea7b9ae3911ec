/*
 * Checks the QR scan login page. A logged-in user opens WebActivity with the scan URL, the web
 * fragment's showTitle sets the bar title, and cancel closes the page. In the first test, a QR
 * login created on the server must be moved to status 2 by the cancel. The second test passes a
 * title with nothing after the comma and no logged-in user.
 */
package com.briretix.student.lib.login.qrcode

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import cn.briretix.yxt.base.base.WebFragmentPad
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.LoginReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.login.pow.LoginPowRepository
import cn.briretix.yxt.util.sp.SpUtil
import com.briretix.student.lib.R
import com.briretix.util.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import testsupport.TestServer
import testsupport.idleUntil
import java.net.HttpURLConnection
import java.net.URL
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    @Test
    fun scanLoginPageShowsItsTitleAndCancelCancelsTheLogin() {
        val request = LoginReq(loginName = "stu1004", password = MD5.getMD5("pass1004"), deviceId = SpUtil.getDeviceUUID())
        LoginRespUtil.setUserInfo(LoginPowRepository.attach(request).flatMap { RetrofitHelper.getService().login(it) }.blockingFirst())
        // the computer's login page asks for the code that its QR code shows
        val connection = URL(server.url() + "/api/createQrLogin").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // Takes the loginCode value, a run of word characters, from the raw JSON reply.
        val code = Regex("\"loginCode\":\"(\\w+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]

        val pageUrl = server.url() + "/scanLogin?loginCode=$code"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("scan_type_login", bundleOf("url" to pageUrl))
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fl_container) as WebFragmentPad
        assertEquals(pageUrl, shadowOf(fragment.webView.view as android.webkit.WebView).lastLoadedUrl)
        // The text before the comma is the title and the code follows it, as the asserts show:
        // only "确认登录" may reach the title bar.
        fragment.showTitle("确认登录,$code")
        ShadowLooper.idleMainLooper()
        assertEquals("确认登录", page.findViewById<TextView>(R.id.title).text.toString())

        tap(page.findViewById<View>(R.id.v_cancel))
        idleUntil { page.isFinishing }
        // The cancel must reach the server, which records status 2 on that QR login.
        assertEquals(2, server.state().find("qrLogins", "loginCode", code).get("status").asInt)
    }

    @Test
    fun aTitleWithAnEmptyLoginCodeShowsTheTitleAndCancelClosesThePage() {
        val pageUrl = server.url() + "/scanLogin"
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
            .putExtra("scan_type_login", bundleOf("url" to pageUrl))
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.fl_container) as WebFragmentPad
        // Nothing follows the comma, yet the part before it must still become the title.
        fragment.showTitle("确认登录,")
        ShadowLooper.idleMainLooper()
        assertEquals("确认登录", page.findViewById<TextView>(R.id.title).text.toString())

        tap(page.findViewById<View>(R.id.v_cancel))
        // With no code and no login, cancel still has to close the page.
        idleUntil { page.isFinishing }
    }
}
