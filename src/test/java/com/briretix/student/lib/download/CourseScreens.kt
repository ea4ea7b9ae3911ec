/*
 * Test support of the course and download screens: the seed user signed in on the server stand-in,
 * a lesson kept offline as the course pages keep it, and the ways a user reaches the screens (the
 * class's course tab and its package's task tree, my downloads of the mine section).
 */
package com.briretix.student.lib.download

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.monitor.AppMonitorKit
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.base.util.download.OnBatchDownloadListener
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.clazz.idleFor
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import com.green.kinsomy.downloader.DownloadTask
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import testsupport.idleUntil
import testsupport.tap

/**
 * Signs the seed student (or [loginName]) in on the server stand-in, as the login screen leaves the
 * session; an earlier test's user is signed out first, as logout leaves the offline cache.
 */
fun loginOn(server: StubServer, loginName: String = "stu1001") {
    if (!LocalCacheUtil.isEmpty()) LocalCacheUtil.getInstance().clear()
    MainScreenServer.logIn(server, loginName)
}

/** Keeps the lesson [fileId] of package 401 offline, as a course page's bridge asks for it; returns its finished download. */
fun cacheLesson(fileId: String): DownloadTask {
    var cached: DownloadTask? = null
    LocalCacheUtil.getInstance().setOnCourseDownloadListener(object : OnBatchDownloadListener {
        override fun onDownloading(task: DownloadTask?) {}
        override fun onCompleted(task: DownloadTask?) { cached = task }
        override fun onError(task: DownloadTask?, code: Int) = throw AssertionError("cache failed: $code")
    })
    LocalCacheUtil.getInstance().download(LocalCacheRequest(fileId = fileId, fileType = 4, packageId = 401),
        object : LocalCacheUtil.OnStartDownloadListener {
            override fun onStartSuccess() {}
            override fun onStartFailed(msg: String?) = throw AssertionError(msg)
        })
    idleUntil { cached != null }
    return cached!!
}

/** My downloads, opened from the downloads row of the main screen's mine section; the screens go into [opened]. */
fun openMyDownloads(opened: MutableList<ActivityController<*>>): FragmentContainerActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
    main.selectSection(MainActivity.SECTION_MINE)
    tap(main.findViewById<View>(R.id.rl_my_download))
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { opened.add(it) }.get()
}

fun hasText(view: View, text: String): Boolean = when (view) {
    is TextView -> view.text.toString().contains(text)
    is ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
    else -> false
}

/** The list's shown row that holds [title], or null. */
fun row(list: RecyclerView, title: String): View? =
    (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { hasText(it, title) }

/**
 * Taps a task row or its more button as a user's next press comes: a row takes a press again a
 * second after the last (ExpandableViewHolder's ViewUtil.disallowClick).
 */
fun tapRow(view: View) {
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    tap(view)
}

/** The manager's fragments and theirs. */
fun fragments(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

/**
 * The task tree of the class's package, opened as a user does after [loginName] signed in: the main
 * screen's classes section, the class ([groupId]; on a phone its detail screen, on a pad the pane
 * beside the list), its course tab, the package; returns the screen and the tree once the row of
 * [firstTask] shows. The screens go into [opened]. On Robolectric's default screen (470 dp high)
 * the class detail's header and notice leave the course tab no room: the test takes a phone of
 * today's size (`@Config(qualifiers = "w360dp-h800dp")`).
 */
fun openTree(server: StubServer, opened: MutableList<ActivityController<*>>, loginName: String = "stu1001", groupId: Int = 301,
             firstTask: String = "第二课 数轴"): Pair<FragmentActivity, RecyclerView> {
    val app = RuntimeEnvironment.getApplication()
    loginOn(server, loginName)
    // The app-wide monitor (a singleton that outlives a test's application here) watches this one.
    AppMonitorKit.instance.stop()
    AppMonitorKit.instance.start(app)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
    main.selectSection(MainActivity.SECTION_CLASS)
    val classes = idleFor { fragments(main.supportFragmentManager).firstNotNullOfOrNull { it.view?.findViewById<RecyclerView>(R.id.class_list) } }
    val name = server.state().find("classes", "id", groupId)!!.get("groupName").asString
    // The user scrolls the list to the class's row.
    tap(idleFor {
        (0 until classes.adapter!!.itemCount).firstNotNullOfOrNull {
            classes.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idle()
            row(classes, name)
        }
    })
    val page = if (DeviceUtil.isPad()) main
        else Robolectric.buildActivity(AClassPhoneDetailContainerActivity::class.java, shadowOf(app).nextStartedActivity).setup().also { opened.add(it) }.get()
    idleUntil { page.findViewById<View>(R.id.indicate_item_course)?.isShown == true }
    tap(page.findViewById<View>(R.id.indicate_item_course))

    val packages = idleFor { page.findViewById<RecyclerView>(R.id.rv_course_package) }
    idleUntil { packages.findViewHolderForAdapterPosition(0) != null }
    assertEquals(1, packages.adapter!!.itemCount)
    tap(packages.findViewHolderForAdapterPosition(0)!!.itemView)

    idleUntil { page.findViewById<RecyclerView>(R.id.course_list)?.let { row(it, firstTask) != null } == true }
    return page to page.findViewById(R.id.course_list)
}
