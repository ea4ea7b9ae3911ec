package com.briretix.student.lib.course

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.model.event.PlayerListEvent
import com.briretix.student.lib.R
import com.briretix.student.lib.course.list.CourseInClassFragment
import com.briretix.student.lib.download.loginOn
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.TestServer
import testsupport.idleUntil
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CourseTaskTreeTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() {
        LocalWebServer().stopServer()
        server.stop()
    }

    private fun hasText(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString().contains(text)
        is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }

    private fun row(list: RecyclerView, title: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasText(it, title) }

    /** Taps a task and returns the playlist the web player was started with, or null. */
    private fun play(list: RecyclerView, title: String): List<String>? {
        EventBus.getDefault().removeAllStickyEvents()
        row(list, title)!!.findViewById<View>(R.id.root).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val event = EventBus.getDefault().getStickyEvent(PlayerListEvent::class.java) ?: return null
        val array = JSONArray(URLDecoder.decode(event.playList, "utf-8"))
        return (0 until array.length()).map { array.getJSONObject(it).getString("fileId") }
    }

    /** The class's course tab, as the class detail shows it, with the package's task tree opened. */
    private fun openTree(loginName: String = "stu1001"): Pair<FragmentContainerActivity, RecyclerView> {
        loginOn(server, loginName)
        val args = CourseInClassFragment.newInstance(301, false, true).requireArguments()
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("fragment_content_class", CourseInClassFragment::class.java.name)
                .putExtras(args)).setup().get()
        val packages = page.findViewById<RecyclerView>(R.id.rv_course_package)
        idleUntil { packages.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, packages.adapter!!.itemCount)
        packages.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        idleUntil { page.findViewById<RecyclerView>(R.id.course_list)?.let { row(it, "第二课 数轴") != null } == true }
        return page to page.findViewById(R.id.course_list)
    }

    @Test
    fun theClassCourseTabOpensAPackagesTasksInTheirOrderAndPlaysTheOpenOne() {
        val (page, tree) = openTree()
        // The package unlocks in order: the second lesson waits, the first plays in the web player.
        assertNull(play(tree, "第二课 数轴"))
        assertEquals(listOf("f4011"), play(tree, "第一课 有理数"))
        val player = shadowOf(page).nextStartedActivity
        assertEquals("cn.briretix.yxt.base.activity.ThirdPartyPageActivity", player.component!!.className)

        // The player reports the lesson watched to its end; the 30 s refresh opens the next one.
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        idleUntil { play(tree, "第二课 数轴") != null }
    }

    @Test
    fun theTeacherSeesEachStudentsProgressOfATask() {
        loginOn(server, "stu1001")
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }
        val (page, tree) = openTree("tea2001")

        row(tree, "第一课 有理数")!!.findViewById<View>(R.id.more_btn).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.tv_single_operation).performClick()
        idleUntil { page.findViewById<RecyclerView>(R.id.rv_progress)?.adapter?.itemCount == 3 }
        val students = page.findViewById<RecyclerView>(R.id.rv_progress)
        idleUntil { students.childCount == 3 }
        assertEquals(true, hasText(students.getChildAt(0), "张小明") && hasText(students.getChildAt(0), "100%"))
        assertEquals(true, hasText(students.getChildAt(1), "0%"))
    }
}
