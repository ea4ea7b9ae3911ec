package com.briretix.student.lib.download

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.global.FragmentContainerUtil
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import com.briretix.student.lib.R
import com.briretix.student.lib.download.batch.BatchDownloadAdapter
import com.briretix.student.lib.download.batch.BatchDownloadBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.TestServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class BatchDownloadTest {
    private val server = TestServer.start()

    @After
    fun stop() {
        LocalWebServer().stopServer()
        server.stop()
    }

    @Test
    fun openTasksOfThePackageAreCachedTogetherFromThePage() {
        loginOn(server)
        // The first lesson is watched to its end: the package's order opens the second.
        runBlocking { RetrofitHelper.getHttpService().setCourseTaskProgress(WkProgressRequest(fileId = "f4011", progress = 600)) }

        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        FragmentContainerUtil.launchBatchDownloadActivity(page, 301, 401)
        val intent = shadowOf(page).nextStartedActivity
        val container = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get() as FragmentActivity
        val list = container.findViewById<RecyclerView>(R.id.slv_cache_list)
        val adapter = list.adapter as BatchDownloadAdapter
        idleUntil { adapter.data.isNotEmpty() }
        // The third task is still locked and is not offered.
        assertEquals(listOf("f4011", "f4012"), adapter.data.map { it.downloadCourseBean.getFileId() })

        container.findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_layout).performClick()
        container.findViewById<View>(R.id.widget_batch_download_bottom_bar_delete_button).performClick()
        idleUntil { adapter.data.all { it.status == BatchDownloadBean.STATUS_DOWNLOADED } }

        var cached: List<String>? = null
        LocalCacheUtil.getInstance().getAllCacheInfo { infos -> cached = infos.map { it.fileId!! } }
        idleUntil { cached != null }
        assertEquals(setOf("f4011", "f4012"), cached!!.toSet())
    }

    @Test
    fun atMostTenTasksAreSelectedForCaching() {
        loginOn(server)
        val tasks = server.state().find("courses", "id", 402)!!.getAsJsonArray("tasks")
        for (i in 1..10) {
            tasks.add(tasks[0].deepCopy().asJsonObject.apply { addProperty("id", 40230 + i); addProperty("fileId", "f4023$i") })
        }
        val page = Robolectric.buildActivity(Activity::class.java).setup().get()
        FragmentContainerUtil.launchBatchDownloadActivity(page, 302, 402)
        val container = Robolectric.buildActivity(FragmentContainerActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        val list = container.findViewById<RecyclerView>(R.id.slv_cache_list)
        val adapter = list.adapter as BatchDownloadAdapter
        idleUntil { adapter.data.size == 12 && list.childCount > 0 }

        container.findViewById<View>(R.id.widget_batch_download_bottom_bar_select_all_layout).performClick()
        assertEquals(10, adapter.data.count { it.selected })
        // An eleventh tapped stays out.
        val eleventh = adapter.data.indexOfFirst { !it.selected }
        list.scrollToPosition(eleventh)
        idleUntil { list.findViewHolderForAdapterPosition(eleventh) != null }
        list.findViewHolderForAdapterPosition(eleventh)!!.itemView.findViewById<View>(R.id.rl_file_msg).performClick()
        assertEquals(10, adapter.data.count { it.selected })
    }
}
