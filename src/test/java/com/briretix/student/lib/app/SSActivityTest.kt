/*
 * Checks, under Robolectric on SDK 35, that SSActivity loads its page from a local stub server
 * with the user's encoded token and a dhost parameter. It also checks that the object registered
 * as the p403 JavaScript interface is the activity itself, and that its close() finishes it. Each
 * test starts its own server, and tearDown stops it.
 */
package com.briretix.student.lib.app

import android.webkit.WebView
import android.widget.FrameLayout
import cn.briretix.yxt.http.base.HttpConfig
import cn.briretix.yxt.http.util.EnvUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SSActivityTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        // The safe call matters because server stays null if the test fails before starting it.
        server?.stop()
    }

    /** The quick-arithmetic page opens with the user's token; its p403.close() closes the screen. */
    @Test
    fun pageOpensWithTheTokenAndClosesItself() {
        server = MainScreenServer.start("stu1001")
        // The test expects the activity's URL to begin with this base followed by ss/?token=.
        EnvUtil.updateSinglePage(server!!.url() + "/", true)
        val activity = Robolectric.buildActivity(SSActivity::class.java).setup().get()
        // The web view is taken as the first child of the activity_main frame, so the cast fails
        // if another view comes first.
        val webView = activity.findViewById<FrameLayout>(R.id.activity_main).getChildAt(0) as WebView
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith(server!!.url() + "/ss/?token=" + HttpConfig.getEncodeToken() + "&dhost="))

        val page = shadowOf(webView).getJavascriptInterface("p403")
        assertSame(activity, page)
        (page as SSActivity).close()
        assertTrue(activity.isFinishing)
    }
}
