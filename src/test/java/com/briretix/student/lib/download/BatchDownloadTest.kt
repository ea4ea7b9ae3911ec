/*
 * Robolectric tests of the batch download page, opened from the task tree's download button or
 * from the main screen's course section. The tests shape the package's tasks and files through
 * server.state() and open the page through openTree; downloadAll then selects everything and
 * starts the download, waiting until no row is still downloading. The results are read from the
 * adapter's data, each row's status, the local cache and the dialog shown. Every screen goes into
 * opened, and stop closes them in reverse order before the local web server and the test server
 * are stopped.
 */
package com.briretix.student.lib.download

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.download.batch.BatchDownloadAdapter
import com.briretix.student.lib.download.batch.BatchDownloadBean
import com.briretix.student.lib.download.batch.StorageUnavailableDialog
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

/** A phone of today's size, for the class detail's course tab (see [openTree]). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BatchDownloadTest {
    private val server = TestServer.start()
    private val app = RuntimeEnvironment.getApplication()

    /** Screens the test opened; they close afterwards, so their pages leave the EventBus. */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun stop() {
        // Reversed, so the batch page is closed before the tab that started it.
        opened.reversed().forEach { it.pause().stop().destroy() }
        LocalWebServer().stopServer()
        server.stop()
    }

    /** The batch page of the class's package, opened from the download button of its task tree in the class's course tab. */
    private fun openBatch(groupId: Int = 301, firstTask: String = "第二课 数轴"): Pair<FragmentActivity, RecyclerView> {
        // The tree must first show the given task; its download button then starts the batch page.
        val (tab, _) = openTree(server, opened, groupId = groupId, firstTask = firstTask)
        tap(tab.findViewById<View>(R.id.download_layout))
        // The batch page is built from the tab's started intent and registered for teardown.
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(tab).nextStartedActivity).setup().also { opened.add(it) }.get()
        return page to page.findViewById(R.id.slv_cache_list)
    }

    /**
     * The cast assumes the list's adapter is a BatchDownloadAdapter, as it is on this page.
     */
    private fun adapter(list: RecyclerView) = list.adapter as BatchDownloadAdapter

    /** Selects the package's open tasks and starts their download; waits until none is downloading. */
    private fun downloadAll(page: FragmentActivity, list: RecyclerView) {
        // Select-all needs the rows, so the data must arrive first.
        idleUntil { adapter(list).data.isNotEmpty() }
        tap(page.findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_layout))
        // In the bottom bar this button starts the download of the selection.
        tap(page.findViewById<View>(R.id.widget_batch_download_bottom_bar_delete_button))
        idleUntil { adapter(list).data.none { it.status == BatchDownloadBean.STATUS_DOWNLOADING } }
    }

    /** Taps the row of the task's file (a failed row retries, as the adapter does). */
    private fun tap(list: RecyclerView, fileId: String) {
        // A file missing from the data gives -1, which no view holder has, so the wait after it
        // would not end.
        val position = adapter(list).data.indexOfFirst { it.downloadCourseBean.getFileId() == fileId }
        // The row must be bound to a view holder before its part can be tapped.
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rl_file_msg))
    }

    /**
     * first throws when no row has that file, so a missing file fails the test at this point.
     */
    private fun status(list: RecyclerView, fileId: String) = adapter(list).data.first { it.downloadCourseBean.getFileId() == fileId }.status

    @Test
    fun openTasksOfThePackageAreCachedTogetherFromThePage() {
        loginOn(server)
        // The first lesson is watched to its end: the package's order opens the second.
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }

        val (page, list) = openBatch()
        idleUntil { adapter(list).data.isNotEmpty() }
        // The third task is still locked and is not offered.
        assertEquals(listOf("f4011", "f4012"), adapter(list).data.map { it.downloadCourseBean.getFileId() })

        downloadAll(page, list)
        assertTrue(adapter(list).data.all { it.status == BatchDownloadBean.STATUS_DOWNLOADED })

        var cached: List<String>? = null
        // The cache answers through a callback, so the result is polled for.
        LocalCacheUtil.getInstance().getAllCacheInfo { infos -> cached = infos.map { it.fileId!! } }
        idleUntil { cached != null }
        assertEquals(setOf("f4011", "f4012"), cached!!.toSet())
    }

    @Test
    fun theCourseSectionsPageOpensTheBatchPageOfAPackage() {
        loginOn(server)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened.add(it) }.get()
        main.selectSection(MainActivity.SECTION_COURSE)
        (main.supportFragmentManager.findFragmentByTag(MainActivity.SECTION_COURSE) as BaseWebViewFragment)
            .startBatchDownloadPage("""[{"packageId":401}]""")
        val page = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(main).nextStartedActivity).setup().also { opened.add(it) }.get()
        val list = page.findViewById<RecyclerView>(R.id.slv_cache_list)
        idleUntil { adapter(list).data.isNotEmpty() }
        assertEquals("f4011", adapter(list).data[0].downloadCourseBean.getFileId())
    }

    @Test
    fun atMostTenTasksAreSelectedForCaching() {
        val tasks = server.state().find("courses", "id", 402)!!.getAsJsonArray("tasks")
        for (i in 1..10) {
            // Ten copies of the first task get ids 40231 to 40240 and file ids built from the
            // index, such as f40231 and f402310, making 2 + 10 = 12 tasks.
            tasks.add(tasks[0].deepCopy().asJsonObject.apply { addProperty("id", 40230 + i); addProperty("fileId", "f4023$i") })
        }
        val (container, list) = openBatch(302, "找规律")
        val adapter = adapter(list)
        // Waiting for children too makes sure the rows are laid out before select-all is tapped.
        idleUntil { adapter.data.size == 12 && list.childCount > 0 }

        tap(container.findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_layout))
        // Select-all stops at 10 of the 12 rows.
        assertEquals(10, adapter.data.count { it.selected })
        // An eleventh tapped stays out.
        val eleventh = adapter.data.indexOfFirst { !it.selected }
        list.scrollToPosition(eleventh)
        idleUntil { list.findViewHolderForAdapterPosition(eleventh) != null }
        tap(list.findViewHolderForAdapterPosition(eleventh)!!.itemView.findViewById<View>(R.id.rl_file_msg))
        // Tapping it keeps the count at 10.
        assertEquals(10, adapter.data.count { it.selected })
    }

    @Test
    fun aPackageWhoseFilesDeclareMoreThanTheFreeSpaceFailsAndTheRowThenShowsTheStorageDialog() {
        // The first file declares a size of 1 shl 50, that is 2^50 bytes, more than the device's
        // free space.
        server.state().find("courses", "id", 401)!!.getAsJsonArray("tasks")[0].asJsonObject
            .getAsJsonObject("fileCommon").addProperty("size", 1L shl 50)
        val (page, list) = openBatch()
        downloadAll(page, list)
        assertEquals(BatchDownloadBean.STATUS_DOWNLOAD_ERROR, status(list, "f4011"))
        // Select-all is disabled once the failed row is the one left.
        assertFalse(page.findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_checkbox).isEnabled)

        // Tapping the failed row does not retry it: the dialog tells why.
        tap(list, "f4011")
        assertTrue(ShadowDialog.getLatestDialog() is StorageUnavailableDialog)
        assertEquals(BatchDownloadBean.STATUS_DOWNLOAD_ERROR, status(list, "f4011"))
    }

    @Test
    fun aFileThatFailedIsRetriedFromItsRowOnceItIsServed() {
        // The first file's URL names an object the server does not hold yet, so its first download
        // fails.
        server.state().find("courses", "id", 401)!!.getAsJsonArray("tasks")[0].asJsonObject
            .getAsJsonObject("fileCommon").addProperty("url", "/oss/later/f4011.mp4")
        val (page, list) = openBatch()
        downloadAll(page, list)
        assertEquals(BatchDownloadBean.STATUS_DOWNLOAD_ERROR, status(list, "f4011"))

        // Storing the bytes under that path lets the retry find the file.
        server.state().objects["later/f4011.mp4"] = "lesson".toByteArray()
        // A retry asks for a network first (Robolectric's device starts without one that reaches the internet).
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        tap(list, "f4011")
        // The retry ends with the row downloaded.
        idleUntil { status(list, "f4011") == BatchDownloadBean.STATUS_DOWNLOADED }
    }
}

