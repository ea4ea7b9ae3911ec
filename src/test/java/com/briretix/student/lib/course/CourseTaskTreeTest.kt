/*
 * Robolectric tests that drive the class course tab's task tree, and the older material list and
 * tree, against a local TestServer. Each test reshapes the server's data through server.state() or
 * the progress API, opens a screen through openTree or materialList, then taps rows and polls with
 * idleUntil until the views or the server state match. What the web player would be given is read
 * back from the sticky PlayerListEvent on the EventBus through playlist. Every activity a test
 * builds is added to opened, so stop can tear it down before the local web server and the test
 * server are stopped.
 */
package com.briretix.student.lib.course

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import cn.briretix.yxt.base.activity.ThirdPartyPageActivity
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.model.event.PlayerListEvent
import com.briretix.student.lib.R
import com.briretix.student.lib.course.detail.CourseDetailFragment
import com.briretix.student.lib.course.list.MaterialDetailFragment
import com.briretix.student.lib.download.fragments
import com.briretix.student.lib.download.hasText
import com.briretix.student.lib.download.loginOn
import com.briretix.student.lib.download.openTree
import com.briretix.student.lib.download.row
import com.briretix.student.lib.download.tapRow
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.TestServer
import testsupport.idleUntil
import com.briretix.student.lib.course.view.CourseTaskFragment
import com.briretix.student.lib.course.vm.CourseTaskViewModel
import java.net.URLDecoder
import java.time.Duration
import testsupport.tap

/** A phone of today's size, for the class detail's course tab (see [openTree]). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CourseTaskTreeTest {
    /**
     * JUnit builds one instance of the class per test method, so each test starts its own server,
     * and stop closes it.
     */
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    /** Screens the test opened; they close afterwards, so their pages leave the EventBus. */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Adds the controller to opened and returns it unchanged, so a builder chain such as
     * setup().kept().get() also registers the screen for teardown.
     */
    private fun <T : android.app.Activity> ActivityController<T>.kept() = also { opened.add(it) }

    @After
    fun stop() {
        // Each controller goes through pause, stop and destroy in that lifecycle order, in the
        // order the screens were opened.
        opened.forEach { it.pause().stop().destroy() }
        LocalWebServer().stopServer()
        server.stop()
    }

    /** Taps a task (its row, or the view [part] of it) and returns the files of the web player's playlist, or null. */
    private fun play(list: RecyclerView, title: String, part: Int = R.id.root): List<String>? =
        playlist { tapRow(row(list, title)!!.let { if (part == 0) it else it.findViewById<View>(part) }) }?.map { it.getString("fileId") }

    /**
     * Returns the playlist a tap produced, or null when the tap posted no PlayerListEvent, as with
     * a locked task. Only work already queued on the main looper runs before the read, so callers
     * that expect a later answer wrap the call in idleUntil.
     */
    private fun playlist(press: () -> Unit): List<org.json.JSONObject>? {
        // Without this, a sticky event left by an earlier tap would be read as the answer to this
        // one, and a locked task would seem to play.
        EventBus.getDefault().removeAllStickyEvents()
        press()
        shadowOf(Looper.getMainLooper()).idle()
        val event = EventBus.getDefault().getStickyEvent(PlayerListEvent::class.java) ?: return null
        // playList arrives URL-encoded in UTF-8, and decoding it gives the text of a JSON array
        // with one object per file.
        val array = JSONArray(URLDecoder.decode(event.playList, "utf-8"))
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /**
     * Counts the server's favs records for the file, so 0 means no favourite of it remains.
     */
    private fun favourites(fileId: String) = server.state().findAll("favs", "fileId", fileId).size()

    @Test
    fun theClassCourseTabOpensAPackagesTasksInTheirOrderAndPlaysTheOpenOne() {
        // With no login name given, openTree's defaults apply; it returns the hosting activity and
        // the task tree's RecyclerView.
        val (page, tree) = openTree(server, opened)
        // The package unlocks in order: the second lesson waits (its lock shows once the progress
        // is read), the first plays in the web player.
        idleUntil { row(tree, "第二课 数轴")!!.findViewById<View>(R.id.lock_course).visibility == View.VISIBLE }
        // Without the wait above, a null here could simply mean the progress had not been read yet
        // rather than that the lesson is locked.
        assertNull(play(tree, "第二课 数轴"))
        assertEquals(listOf("f4011"), play(tree, "第一课 有理数"))
        // nextStartedActivity takes the intent off the shadow's queue, so later reads do not see
        // it again.
        val player = shadowOf(page).nextStartedActivity
        assertEquals("cn.briretix.yxt.base.activity.ThirdPartyPageActivity", player.component!!.className)

        // The player reports the lesson watched to its end; the 30 s refresh opens the next one.
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        // Moving the looper's clock forward 30 seconds runs the delayed refresh without the test
        // waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // The second lesson counts as open once a tap on it posts a playlist at all.
        idleUntil { play(tree, "第二课 数轴") != null }
    }

    /** The class screen, recreated by the system (as on a rotation), shows the package's tasks again. */
    @Test
    fun theTreeShowsItsPackageAgainWhenTheScreenIsRecreated() {
        val (page, _) = openTree(server, opened)
        // recreate rebuilds the activity as a configuration change would and returns the same
        // controller, which now holds the new activity, so teardown through opened still reaches
        // it.
        val again = opened.first { it.get() === page }.recreate().get()
        // The old list belongs to the destroyed activity, so the list is looked up again on the
        // new one; the safe call and the comparison with true cover the moments before it is
        // inflated.
        idleUntil { again.findViewById<RecyclerView>(R.id.course_list)?.let { row(it, "第二课 数轴") != null } == true }
    }

    @Test
    fun theTeacherSeesEachStudentsProgressOfATask() {
        // The student reports the first lesson watched first, so the server already holds that
        // progress when the teacher's view loads it.
        loginOn(server, "stu1001")
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        val (page, tree) = openTree(server, opened, "tea2001")

        // On this tree the row's more button opens a dialog, and its single operation leads to the
        // per-student progress list.
        tapRow(row(tree, "第一课 有理数")!!.findViewById<View>(R.id.more_btn))
        val sheet = ShadowDialog.getLatestDialog()
        tap(sheet.findViewById<View>(R.id.tv_single_operation))
        // Waiting on the adapter and then on the laid-out children keeps apart two moments: the
        // data arriving, and the rows existing to be read.
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_progress)?.adapter?.itemCount == 3 }
        val students = page.findViewById<RecyclerView>(R.id.rv_progress)
        idleUntil { students.childCount == 3 }
        // Only the student who reported progress shows 100%; the next row, with no report, shows
        // 0%.
        assertEquals(true, hasText(students.getChildAt(0), "张小明") && hasText(students.getChildAt(0), "100%"))
        assertEquals(true, hasText(students.getChildAt(1), "0%"))
    }

    @Test
    fun theTeacherScrollsToTheStudentsBeyondTheFirstTwentyOfATask() {
        // Twenty more ids, 3001 to 3020, join class 301, so with the three students the previous
        // test sees the class counts 3 + 20 = 23.
        val studentIds = server.state().find("classes", "id", 301)!!.getAsJsonArray("studentIds")
        (1..20).forEach { studentIds.add(3000 + it) }
        val (page, tree) = openTree(server, opened, "tea2001")

        tapRow(row(tree, "第一课 有理数")!!.findViewById<View>(R.id.more_btn))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_single_operation))
        // The first load stops at 20 students, so the rest can only come from scrolling.
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_progress)?.adapter?.itemCount == 20 }
        val students = page.findViewById<RecyclerView>(R.id.rv_progress)
        // A 5000 px scroll reaches the end of the 20 rows, which loads the next page; its 3
        // students bring the count to 23.
        students.scrollBy(0, 5000)
        idleUntil { students.adapter?.itemCount == 23 }
    }

    @Test
    fun aLearnerHidesWhatNeedsNoStudyFromTheMenuOfAPackageThatAllowsIt() {
        // Group 302's package has the more menu this test needs; openTree waits until the given
        // first task shows.
        val (page, tree) = openTree(server, opened, groupId = 302, firstTask = "课后拓展 巩固")
        val more = page.findViewById<View>(R.id.iv_more)
        assertEquals(View.VISIBLE, more.visibility)
        tap(more)
        // Checking the box in the popup removes the after-class extension task from the tree while
        // the pattern task stays.
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.cb_hide_mastered_content))
        idleUntil { row(tree, "找规律") != null && row(tree, "课后拓展 巩固") == null }
    }

    @Test
    fun theWebPlayerCollectsItsTaskAndHandsBackWhereTheLearnerStopped() {
        val (page, tree) = openTree(server, opened)
        assertEquals(listOf("f4011"), play(tree, "第一课 有理数"))
        // Building the player from the intent the tree started lets the test call its JavaScript
        // bridge methods directly.
        val player = Robolectric.buildActivity(ThirdPartyPageActivity::class.java, shadowOf(page).nextStartedActivity).setup().kept().get()

        // The player's collect button, then again to take it back (the option names the task).
        player.clickEventOnPlayer("""[{"name":"playerCollect","id":"4011","type":0,"status":1}]""")
        // (A task tree another test class left open hears the player too.)
        idleUntil { favourites("f4011") > 0 }
        // The tree keeps the favourite's id from the answer, which taking it back names.
        val model = CourseTaskFragment::class.java.getDeclaredField("mViewModel").apply { isAccessible = true }
            .get(fragments(page.supportFragmentManager).filterIsInstance<CourseTaskFragment>().single()) as CourseTaskViewModel
        // Taking the favourite back names the favId stored from the server's answer, so the second
        // click waits until the view model holds it.
        idleUntil { model.getCourseTaskById("4011")?.fileCommon?.favId != null }
        player.clickEventOnPlayer("""[{"name":"playerCollect","id":"4011","type":0,"status":0}]""")
        idleUntil { favourites("f4011") == 0 }

        // Closing, the player says where the learner stopped; the lesson plays on from there.
        player.playerClose("""["{\"id\":\"4011\",\"progressParams\":{\"lastProgress\":120,\"progress\":130}}"]""")
        // Closing finishes the player activity itself.
        assertTrue(player.isFinishing)
        // The next playlist of the first lesson starts from lastProgress 120 of the close message,
        // not from its progress of 130.
        assertEquals(120, playlist { tapRow(row(tree, "第一课 有理数")!!.findViewById<View>(R.id.root)) }!![0].getInt("lastProgress"))
    }

    @Test
    fun closingTheHandoutStillReadsTheOtherLessonsProgress() {
        // The handout (a document, without duration) first in package 401.
        val tasks = server.state().find("courses", "id", 401)!!.getAsJsonArray("tasks")
        // Moves the third task to the front; with files in the order f4011, f4012, f4013, the
        // array becomes f4013, f4011, f4012.
        val rest = tasks.deepCopy()
        // The array is emptied in place rather than replaced, so the server's state still holds
        // this same array object.
        while (tasks.size() > 0) tasks.remove(0)
        // rest.remove(2) takes the handout out of the copy, leaving the other two in their earlier
        // order for addAll.
        tasks.add(rest.remove(2))
        tasks.addAll(rest)
        val (page, tree) = openTree(server, opened, firstTask = "讲义 有理数")
        // The handout's playlist holds only its own file first.
        assertEquals("f4013", play(tree, "讲义 有理数")!![0])
        val player = Robolectric.buildActivity(ThirdPartyPageActivity::class.java, shadowOf(page).nextStartedActivity).setup().kept().get()

        // Meanwhile (once the tree has read the progress again after the handout's report) the first
        // lesson was watched to its end; back from the handout, the tree reads it.
        idleUntil { server.lastRequest("/taskcrack/progress/report") != null && RetrofitHelper.okHttpClient.dispatcher.runningCallsCount() == 0 }
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        // The handout's close message carries only its id, with no progressParams.
        player.playerClose("""["{\"id\":\"4013\"}"]""")
        // Pausing and then resuming the tab's activity stands for coming back from the player,
        // after which the tree is expected to read the progress again.
        opened.first { it.get() === page }.pause().resume()
        idleUntil { row(tree, "第一课 有理数")!!.findViewById<View>(R.id.study_complete).visibility == View.VISIBLE }
        // The second lesson opening shows the progress was read after the change, not only before
        // it.
        idleUntil { play(tree, "第二课 数轴") != null }
    }

    /**
     * The older material list of package 401 for [loginName] (no file of the tree opens it: README); it
     * stands in the class's course container, as the tree's pages do.
     */
    private fun materialList(loginName: String): Pair<AppCompatActivity, RecyclerView> {
        // Logs in first, so the fragment's first requests go out as this user.
        loginOn(server, loginName)
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().kept().get()
        // A bare FrameLayout with the id cl_container gives the fragment the container it is added
        // to.
        page.setContentView(android.widget.FrameLayout(page).apply { id = R.id.cl_container })
        // commitNow attaches the fragment at once, so its RecyclerView can be looked up on the
        // next line.
        page.supportFragmentManager.beginTransaction().add(R.id.cl_container,
            MaterialDetailFragment.newInstance("d401", "初一数学同步课", MaterialDetailFragment.TYPE_WK, "", 301, "d401")).commitNow()
        val list = page.findViewById<RecyclerView>(R.id.rv_material)
        // The list shows its three rows before any test taps them.
        idleUntil { list.childCount == 3 }
        return page to list
    }

    @Test
    fun theOlderMaterialListPlaysTheFolderAndCollectsAFile() {
        val (_, list) = materialList("stu1001")

        // Tapping the whole row (part 0) of one lesson posts every file of the folder in order,
        // not just the lesson tapped.
        assertEquals(listOf("f4011", "f4012", "f4013"), play(list, "第二课 数轴", part = 0))
        val collect = row(list, "讲义 有理数")!!.findViewById<View>(R.id.iv_collect)
        tap(collect)
        // Both the icon's selected state and exactly one server record are required, so neither
        // the view nor the request alone passes.
        idleUntil { collect.isSelected && favourites("f4013") == 1 }
    }

    @Test
    fun theOlderMaterialTreePlaysAFileWhichThePlayerCollects() {
        loginOn(server, "stu1001")
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().kept().get()
        // The older tree fragment is added straight into the activity's content view and committed
        // at once.
        page.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CourseDetailFragment("初一数学同步课", null, "d401", "d401", 301, "3", false, 0)).commitNow()
        val tree = page.findViewById<RecyclerView>(R.id.course_list)
        idleUntil { row(tree, "讲义 有理数") != null }

        // The tap is repeated until a playlist appears, since the tree may still be loading when
        // the first tap lands.
        idleUntil { play(tree, "第二课 数轴") != null }
        val player = Robolectric.buildActivity(ThirdPartyPageActivity::class.java, shadowOf(page).nextStartedActivity).setup().kept().get()
        // This player names the file by its file id, f4012, where the newer tree's player took
        // 4011.
        player.clickEventOnPlayer("""[{"name":"playerCollect","id":"f4012","type":0,"status":1}]""")
        idleUntil { favourites("f4012") == 1 }
    }

    /** A live task (of live class 9001, on air) first in package 401, where its order opens it. */
    private fun addLiveTask(aiStatus: Int = 0) {
        // Live class 9001 gets a start one minute ago and an end one hour ahead, so it is on air
        // whenever the test runs.
        val live = server.state().find("liveClasses", "id", 9001)!!
        live.addProperty("startTime", System.currentTimeMillis() - 60_000)
        live.addProperty("endTime", System.currentTimeMillis() + 3_600_000)
        live.addProperty("mediaType", 8)
        val tasks = server.state().find("courses", "id", 401)!!.getAsJsonArray("tasks")
        // The task points at live class 9001 through fileId, and aiStatus comes from the caller.
        val task = com.google.gson.JsonParser.parseString("""{"id":4010,"title":"直播 有理数","fileId":"9001","type":2,"orgId":1,"packageId":401,
            "parentId":0,"permission":1,"startTime":0,"endTime":0,"validTime":0,"studyCount":0,"isViewForbidden":false,
            "fileCommon":{"fileId":"9001","name":"有理数 直播课","type":7,"duration":0,"aiStatus":$aiStatus},"records":[]}""")
        // The same in-place rebuild as for the handout puts the live task before the package's
        // other tasks.
        val rest = tasks.deepCopy()
        while (tasks.size() > 0) tasks.remove(0)
        tasks.add(task)
        tasks.addAll(rest)
    }

    @Test
    fun aLiveTaskEntersItsLiveClassWhileItIsOn() {
        addLiveTask()
        val (page, tree) = openTree(server, opened, firstTask = "直播 有理数")
        tapRow(row(tree, "直播 有理数")!!.findViewById<View>(R.id.root))
        // The live class starts its screen asynchronously, so the test waits before reading it.
        idleUntil { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals("com.briretix.student.lib.liveclass.fastlive.FastLiveActivity", shadowOf(page).nextStartedActivity.component!!.className)
    }

    /**
     * Collects every WebView under a view depth first; views that are neither WebView nor
     * ViewGroup add nothing.
     */
    private fun webViews(view: View): List<android.webkit.WebView> = when (view) {
        is android.webkit.WebView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { webViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun aTeacherOnAPadOpensALiveTasksAiReportAndProgressAndSharesTheClass() {
        // With aiStatus 2 the live task is expected to offer the AI report.
        addLiveTask(aiStatus = 2)
        // The pad flag is global to the app, so the finally block resets it even when an assertion
        // fails, keeping later tests on the phone layout.
        DeviceUtil.setIsPad(app, true)
        try {
            val (page, tree) = openTree(server, opened, "tea2001", firstTask = "直播 有理数")
            tapRow(row(tree, "直播 有理数")!!.findViewById<View>(R.id.more_btn))
            // Here the task's menu is read from the latest popup window rather than from a dialog.
            tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_reporter))
            val report = ShadowDialog.getLatestDialog() as TTestReportDialogWeb
            // The report dialog's page may sit in any of the WebViews of its window, so all of
            // them are checked for a URL containing aiReport.
            idleUntil { webViews(report.window!!.decorView).any { shadowOf(it).lastLoadedUrl?.contains("aiReport") == true } }
            report.dismiss()

            // Progress opens the statistics page in the container's web page.
            tapRow(row(tree, "直播 有理数")!!.findViewById<View>(R.id.more_btn))
            tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_progress))
            // The statistics page opens in a separate FragmentContainerActivity, built here from
            // the tab's started intent.
            val container = Robolectric.buildActivity(cn.briretix.yxt.base.global.FragmentContainerActivity::class.java, shadowOf(page).nextStartedActivity).setup().kept().get()
            idleUntil { webViews(container.window.decorView).any { shadowOf(it).lastLoadedUrl?.contains("course/statistics") == true } }

            tapRow(row(tree, "直播 有理数")!!.findViewById<View>(R.id.more_btn))
            tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.share_course))
            // Sharing goes through a system chooser; its EXTRA_INTENT holds the inner intent,
            // whose EXTRA_TEXT carries the link.
            idleUntil { shadowOf(page).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
            val link = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(link.contains("/sc/s/"))
        } finally {
            DeviceUtil.setIsPad(app, false)
        }
    }

    @Test
    fun aTeacherSeesEachStudentsProgressOfAFileOfTheOlderMaterialList() {
        loginOn(server, "stu1001")
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        // The student's report comes first, then the older list opens logged in as the teacher.
        val (page, list) = materialList("tea2001")

        // On the older list the per-file menu sits behind rl_more rather than more_btn.
        tap(row(list, "第一课 有理数")!!.findViewById<View>(R.id.rl_more))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_single_operation))
        // The waiting is on laid-out children, so the rows can be read as soon as it ends.
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_progress)?.childCount == 3 }
        val students = page.findViewById<RecyclerView>(R.id.rv_progress)
        assertTrue(hasText(students.getChildAt(0), "张小明") && hasText(students.getChildAt(0), "100%"))
        assertTrue(hasText(students.getChildAt(1), "0%"))
    }
}
