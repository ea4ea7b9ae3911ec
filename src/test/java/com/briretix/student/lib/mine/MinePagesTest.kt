/*
 * Tests pages of the mine tab (report, course consultant, follow list, pad follow grid,
 * wrong-question book) and, in CollectionAndRecentBrowseTest, the collection and recent-browse
 * lists, each against a fresh StubServer. Pages are opened in FragmentContainerActivity from a
 * fragment key or a class name in the intent. The tests then tap views, wait with idleUntil for
 * the server or the views to catch up, and check the server's state lists or the text shown. The
 * pad follow test goes through padMineAfterTapOn, which marks the device a pad, so tearDown marks
 * it a phone again before stopping the server.
 */
package com.briretix.student.lib.mine

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CollectRequest
import cn.briretix.yxt.http.bean.clazz.AddFavReq
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class MinePagesTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        // padMineAfterTapOn leaves the device marked as a pad; resetting it here keeps later tests
        // on phone layouts.
        cn.briretix.yxt.util.system.DeviceUtil.setIsPad(app, false)
        server.stop()
    }

    /** A page of the mine tab, opened the way SMineFragmentOps opens it. */
    private fun open(key: String, title: Int): FragmentContainerActivity {
        // fragment_content carries a key the container maps to a page; title is the text of the
        // given string resource.
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("title", app.getString(title))
            .putExtra("fragment_content", key)
        return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
    }

    /** The report page with a type picked and the text entered, not yet sent. */
    private fun openFilledReport(): FragmentContainerActivity {
        val page = open("fragment_report", R.string.report)
        // Opens the type choices and picks the violation type, which the server then records as
        // type 2.
        tap(page.findViewById<android.view.View>(R.id.ll_type))
        tap(page.findViewById<TextView>(R.id.tv_violation))
        page.findViewById<EditText>(R.id.et_content).setText("广告内容")
        return page
    }

    @Test
    fun aReportWithItsTypeAndTextReachesTheServerAndClosesThePage() {
        val page = openFilledReport()
        tap(page.findViewById<TextView>(R.id.tv_submit))
        // The submit request is asynchronous, so this waits until the server holds exactly one
        // report.
        idleUntil { server.state().list("reports").size() == 1 }
        val report = server.state().list("reports").get(0).asJsonObject
        assertEquals(2, report.get("type").asInt)
        assertEquals("广告内容", report.get("content").asString)
        // The page closes only after the server accepts the report, so this waits for it.
        idleUntil { page.isFinishing }
    }

    @Test
    fun aReportSentWhileTheServerCannotBeReachedSaysSoAndKeepsTheForm() {
        val page = openFilledReport()
        // Stopping the server before the submit makes the request fail to connect.
        server.stop()
        tap(page.findViewById<TextView>(R.id.tv_submit))
        idleUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == app.getString(R.string.dialog_content_network_err) }
        // After the network error toast, the entered text is still in the form and the page stays
        // open, so the user can send again.
        assertEquals("广告内容", page.findViewById<EditText>(R.id.et_content).text.toString())
        assertFalse(page.isFinishing)
    }

    @Test
    fun theConsultantPageNamesTheConsultantAndCopiesTheWechatId() {
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("fragment_content_class", "com.briretix.student.lib.mine.CourseConsultantFragment")
            .putExtra("no_title_bar", true)
            .putExtra("fragment_param_info", cn.briretix.yxt.http.model.ConsultantBean("王老师", "wx-wang", "", ""))
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        val subtitle = page.findViewById<TextView>(R.id.subtitle)
        assertTrue(subtitle.text.toString().startsWith(app.getString(R.string.consultant_qr_dlg_title, "王老师")))
        // Tapping the subtitle puts the id on the system clipboard as the first item of its
        // primary clip.
        tap(subtitle)
        val clipboard = app.getSystemService(android.content.ClipboardManager::class.java)
        assertEquals("wx-wang", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aTeacherOfThePadFollowGridOpensTheTeachersShop() {
        val page = padMineAfterTapOn(R.id.rlMyFocus)
        val grid = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFocus)
        // The grid fills from the server's follows, which hold one teacher.
        idleUntil { grid.childCount == 1 }
        tap(grid.getChildAt(0).findViewById<android.view.View>(R.id.rlParent))
        // The tap sends a broadcast instead of starting an activity; the last one with this action
        // carries the teacher's id as a string extra.
        val sent = org.robolectric.Shadows.shadowOf(app).broadcastIntents.last { it.action == "jump_shop_detail" }
        assertEquals("2001", sent.getStringExtra("teacherId"))
    }

    @Test
    fun theFollowListShowsTheTeachersTheStudentFollows() {
        val page = open("my_focus", R.string.my_focus)
        val count = page.findViewById<TextView>(R.id.tvTeacherCount)
        // Waits until the count text equals the string formatted with 1, that is, the list's
        // request has returned.
        idleUntil { count.text.toString() == app.getString(R.string.teacher_count, 1) }
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvFocus)
        assertTrue(list.adapter!!.itemCount == 1)
    }

    @Test
    fun theWrongQuestionBookListsTheQuestionsKeptFromMarkedHomework() {
        // Opened first while the server's wrong-question list is empty, so the empty view shows.
        val empty = open("my_wrong_question", R.string.mine_row_wrong_question)
        idleUntil { empty.findViewById<TextView>(R.id.my_wrong_question_empty).visibility == android.view.View.VISIBLE }
        // Adds one kept question for user 1001 from homework 501; the book opened next fetches the
        // list again and sees it.
        server.state().list("wrongQuestions").add(com.google.gson.JsonParser.parseString(
            """{"userId":1001,"zuoyeId":501,"questionId":5011,"myAnswer":"A","time":1765400000000}""").asJsonObject)
        val book = open("my_wrong_question", R.string.mine_row_wrong_question)
        val rows = book.findViewById<android.widget.LinearLayout>(R.id.my_wrong_question_rows)
        idleUntil { rows.childCount == 1 }
        // The row shows the question's stem, which the server supplies from question id 5011.
        assertEquals("下列哪个数是负数？", (rows.getChildAt(0) as TextView).text.toString())
    }
}

@RunWith(RobolectricTestRunner::class)
class CollectionAndRecentBrowseTest {
    private val server: StubServer = MainScreenServer.start("stu1001")
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.stop()

    /** The list a row of the mine section opens: each row's name and its class and teacher. */
    private fun rowsOf(main: MainActivity, row: Int): Set<List<String>> {
        tap(main.findViewById(row))
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = page.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycleView_collection)
        idleUntil { list.childCount == 2 }
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { row -> listOf(R.id.tv_browse_name, R.id.tv_browse_desc).map { row.findViewById<TextView>(it).text.toString() } }.toSet()
    }

    /** The student collects the class's live recording (as the recordings list does) and a course file, then opens both. */
    @Test
    fun theCollectionAndRecentBrowseNameARecordingWithItsClassAndTeacherAndACourseFile() {
        // Collects the course file through saveInfo; blockingFirst waits for the RxJava answer.
        RetrofitHelper.getService().saveInfo(CollectRequest(null, null, "f4011", 1, null)).blockingFirst()
        // Favourites the recording with 9001; runBlocking waits for the suspend call to return.
        runBlocking { RetrofitHelper.getClassService().addFav(AddFavReq("rec801", "9001")) }
        for (file in listOf("rec801", "f4011")) {
            // Records a browse of each file, waiting for the server's row after each call before
            // recording the next.
            DataService.getService().addBrowse(file, 1, null, LoginRespUtil.getToken(), null, null, 0)
            idleUntil { server.state().find("browses", "fileId", file) != null }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectSection(MainActivity.SECTION_MINE)
        // Both lists must show the recording with its class and teacher line and the file with an
        // empty description.
        val rows = setOf(listOf("有理数 直播课回放", "初一(1)班 · 陈老师"), listOf("有理数.mp4", ""))
        assertEquals(rows, rowsOf(main, R.id.rl_collection))
        assertEquals(rows, rowsOf(main, R.id.rl_recent_browse))
    }
}
