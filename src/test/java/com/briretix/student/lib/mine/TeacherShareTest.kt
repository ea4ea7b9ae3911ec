/*
 * Tests teachers' shares on the pad list and the phone page, and the weekly report page, against a
 * stub server started as stu1001. Phone pages open FragmentContainerActivity by fragment key
 * without a title bar. Their WebView is found by a recursive search of the view tree, and the URL
 * it loaded is read through its Robolectric shadow. The pad list is reached by tapping the share
 * row of the pad mine page. Tests then change the server's teacherShares data or stop the server
 * to steer which page a row opens, and whether reporting works.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.activity.ThirdPartyPageActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.navigation.NavgationActivity
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.mine.teachershare.STeacherShareFragment
import com.briretix.student.lib.mine.weekpaper.WeekPaperFragment
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

/** Teachers' shares (pad list, phone page) and the weekly report page. */
@RunWith(RobolectricTestRunner::class)
class TeacherShareTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // Resets the pad flag the pad list may set, and drops any crash handler a test installed.
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        server.stop()
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun page(extra: String, value: String) = Robolectric.buildActivity(FragmentContainerActivity::class.java,
        Intent(app, FragmentContainerActivity::class.java).putExtra(extra, value).putExtra("no_title_bar", true)).setup().get()

    private fun firstRow(list: RecyclerView): View {
        // Waits for at least one laid-out child, then returns the first.
        idleUntil { list.childCount > 0 }
        return list.getChildAt(0)
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private fun webViewIn(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { webViewIn(view.getChildAt(it)) }
        else -> null
    }

    private fun openPadList(): RecyclerView {
        val list = padMineAfterTapOn(R.id.rlTeacherShare).findViewById<RecyclerView>(R.id.recycleView_collection)
        // Waits until the adapter holds one row per share in server state.
        idleUntil { (list.adapter?.itemCount ?: 0) == server.state().list("teacherShares").size() }
        return list
    }

    @Test
    fun thePadListNamesTheSharingTeacherAndAVideoOpensThePlayer() {
        val row = firstRow(openPadList())
        assertEquals("陈老师", row.findViewById<TextView>(R.id.tv_class_teacher).text.toString())
        tap(row)
        val player = shadowOf(app).nextStartedActivity
        assertEquals(ThirdPartyPageActivity::class.java.name, player.component!!.className)
        // The player intent's extras must mention the first share's file id.
        assertTrue(player.extras.toString().contains("f-share-1"))
    }

    @Test
    fun aMiniBookShareOpensItsPreviewInTheNavigationWebPage() {
        val share = server.state().list("teacherShares")[0].asJsonObject
        // Marks the first file of the first share as a mini book, which should route it to the
        // navigation web page.
        share.getAsJsonArray("fileCommon")[0].asJsonObject.addProperty("miniBook", true)
        tap(firstRow(openPadList()))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NavgationActivity::class.java.name, next.component!!.className)
        val preview = Robolectric.buildActivity(NavgationActivity::class.java, next).setup().get()
        val web = webViewIn(preview.window.decorView)!!
        // The preview's WebView must load the url passed in the intent.
        assertEquals(next.getStringExtra("url"), shadowOf(web).lastLoadedUrl)
        idleUntil { server.requests().any { it.path.endsWith("setWkProgress") } }
    }

    @Test
    fun aMiniBookShareOpensWhileItsProgressCannotBeReported() {
        val share = server.state().list("teacherShares")[0].asJsonObject
        share.getAsJsonArray("fileCommon")[0].asJsonObject.addProperty("miniBook", true)
        val row = firstRow(openPadList())
        // Stopping the server after the list has loaded makes only the progress report fail.
        server.stop()
        // A copy-on-write list is used because the handler may add from an io thread while the
        // test reads.
        val crashes = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        tap(row)
        assertEquals(NavgationActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        Thread.sleep(1000) // the report fails on an io thread
        assertEquals(listOf<Throwable>(), crashes.toList())
    }

    @Test
    fun thePhoneSharePageLoadsItsWebPageAndClosesWhenThePageGoesBack() {
        val screen = page("fragment_content", "teacher_share")
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as STeacherShareFragment
        val web = webViewIn(screen.findViewById(R.id.reporter))!!
        assertTrue(shadowOf(web).lastLoadedUrl.contains("teacherShare"))
        // Calls the page's back callback the way the web page would, with an empty JSON object;
        // the activity must finish.
        fragment.navigationBack("{}")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun theWeekPaperPageLoadsTheWeeklyReportAndClosesWhenThePageGoesBack() {
        val screen = page("fragment_content", "my_week_paper")
        val fragment = screen.supportFragmentManager.findFragmentById(R.id.fragment_container) as WeekPaperFragment
        val web = webViewIn(screen.findViewById(R.id.week_paper))!!
        assertTrue(shadowOf(web).lastLoadedUrl.contains("weekPaper"))
        fragment.navigationBack("{}")
        assertTrue(screen.isFinishing)
    }
}
