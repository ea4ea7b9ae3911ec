/*
 * Robolectric tests for web-backed course pages, each started from the TestServer after a login. A
 * page is opened in a FragmentContainerActivity or in the main screen's course section, and the
 * test waits until a WebView in it has loaded a URL. The fragment's bridge methods are then called
 * directly, as the page's JavaScript would call them. The results are read back from the shadow
 * WebView's last evaluated script or from the app's broadcasts.
 */
package com.briretix.student.lib.course

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.course.view.CourseFragmentPad
import com.briretix.student.lib.course.view.LessFragmentNew
import com.briretix.student.lib.download.loginOn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class CourseWebPagesTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /**
     * Returns the first WebView found depth first, or null when the view tree holds none.
     */
    private fun webView(root: View): WebView? {
        if (root is WebView) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) webView(root.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Builds the container activity from the intent and returns it only after its WebView has
     * loaded some URL.
     */
    private fun open(intent: Intent): FragmentActivity {
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        idleUntil { webView(page.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }
        return page
    }

    @Test
    fun theLessonPageOfTheNotificationLoadsAndHandsBackToThePage() {
        loginOn(server)
        // The fragment_content extra chooses the hosted fragment; fragment_my_lesson gives the
        // lesson page.
        val page = open(Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content", "fragment_my_lesson"))
        val web = webView(page.window.decorView)!!
        // The lesson page is loaded from the test server's own address.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(server.url() + "/"))
        assertTrue(shadowOf(web).lastLoadedUrl.contains("lesson"))
        val lesson = page.supportFragmentManager.fragments.single() as LessFragmentNew
        lesson.onBackPressed()
        // Back is handed to the page by evaluating its nativeBack function, not by closing the
        // screen.
        assertEquals("window.nativeBack();", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun thePadsCourseSectionReportsAnExpiredTokenToTheApp() {
        loginOn(server)
        // The pad flag is reset in finally, so a failure here leaves later tests on the phone
        // layout.
        DeviceUtil.setIsPad(app, true)
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.selectSection(MainActivity.SECTION_COURSE)
            val course = main.supportFragmentManager.findFragmentByTag(MainActivity.SECTION_COURSE) as CourseFragmentPad
            idleUntil { webView(course.requireView())?.let { shadowOf(it).lastLoadedUrl }?.contains("course") == true }
            // The token error bridge is called with an empty JSON array of arguments, and the app
            // answers with the broadcast checked next.
            course.tokenError("[]")
            assertEquals("token error no tip", shadowOf(app).broadcastIntents.last().action)
            main.finish()
        } finally {
            DeviceUtil.setIsPad(app, false)
        }
    }

    @Test
    fun theLessonPageKeepsALessonOfflineAndReadsTheCacheAndTheLocalServerThroughItsBridges() {
        loginOn(server)
        val page = open(Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content", "fragment_my_lesson"))
        val web = shadowOf(webView(page.window.decorView)!!)
        val lesson = page.supportFragmentManager.fragments.single() as LessFragmentNew

        lesson.downloadCourseOrVideo("""[{"fileId":"f4011","packageId":401,"sourceWay":4}]""")
        idleUntil {
            // The cache query answers once per call, so it is asked again on each poll, and the
            // sleep gives the background work time to reply.
            lesson.getAllCacheInfo("""[{"cb":"onCache"}]""")
            Thread.sleep(100)
            // A reply counts only if it calls the named callback and lists the downloaded file.
            web.lastEvaluatedJavascript?.let { it.contains("onCache") && it.contains("f4011") } == true
        }

        // Starting the server goes through the same bridge the page uses, with no arguments.
        lesson.startLocalServer("[]")
        idleUntil {
            lesson.getLocalServerStatus("""[{"cb":"onStatus"}]""")
            Thread.sleep(100)
            web.lastEvaluatedJavascript?.let { it.contains("onStatus") && it.contains("serverPath") } == true
        }
        lesson.stopLocalServer("[]")
        // After the stop a single status query is sent, and its answer is waited for with
        // "status":1.
        lesson.getLocalServerStatus("""[{"cb":"onStatus"}]""")
        idleUntil { web.lastEvaluatedJavascript?.contains("\"status\":1") == true }
    }
}
