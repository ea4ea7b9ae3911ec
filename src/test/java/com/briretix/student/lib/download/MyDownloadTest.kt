/*
 * Puts one cached lesson and one downloaded handout on disk, then opens my downloads from the mine
 * section. It checks that the course tab lists the lesson and the file tab lists the handout.
 * Selecting all files in manage mode and deleting them removes the handout from storage, while the
 * cached course's row stays in the course tab.
 */
package com.briretix.student.lib.download

import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.base.localserver.LocalWebServer
import com.briretix.student.lib.R
import com.briretix.student.lib.download.file.viewmodel.DownloadFileViewModel
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class MyDownloadTest {
    private val server = TestServer.start()
    /**
     * The application context lets storage be queried without a screen.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Screens the test opened; they close afterwards, so their pages leave the EventBus. */
    private val opened = ArrayList<ActivityController<*>>()

    private fun <T : android.app.Activity> ActivityController<T>.kept() = also { opened.add(it) }

    @After
    fun stop() {
        // Each opened screen is taken through pause, stop and destroy.
        opened.forEach { it.pause().stop().destroy() }
        LocalWebServer().stopServer()
        server.stop()
    }

    /** A lesson kept offline and a handout downloaded, as the course screens leave them. */
    private fun downloadBoth() {
        // Returns once the lesson's cache download has completed.
        cacheLesson("f4011")
        // The view model is used without a screen, so its result is observed forever, with no
        // lifecycle owner.
        val file = DownloadFileViewModel()
        var saved: Boolean? = null
        file.result.observeForever { saved = it }
        // Saves the stub server's course/f4013.pdf under the name given in the first argument.
        file.downloadFile("有理数讲义.pdf", server.url() + "/oss/course/f4013.pdf", null)
        // Waits for any result, then requires it to be a success.
        idleUntil { saved != null }
        assertTrue(saved!!)
    }

    @Test
    fun cachedCoursesAndDownloadedFilesAreListedAndFilesDeletedTogether() {
        loginOn(server)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        downloadBoth()
        // Storage knows the handout by name before any screen opens.
        assertTrue(MyDownloadFileStorage.isFileDownloaded(app, "有理数讲义.pdf"))

        val page = openMyDownloads(opened)
        val courses = page.findViewById<RecyclerView>(R.id.slv_cache_list)
        // The course tab lists exactly the one cached lesson.
        idleUntil { (courses.adapter?.itemCount ?: 0) == 1 }

        val tabs = page.findViewById<TabLayout>(R.id.tl_tabs)
        // The first tab's title is read from its custom view.
        assertEquals("课程", tabs.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tv_text).text.toString())
        tap(tabs.getTabAt(1)!!.view)
        // After switching to the second tab, its list shows the single handout.
        idleUntil { page.findViewById<RecyclerView>(R.id.srv_file_list)?.adapter?.itemCount == 1 }
        val manage = page.findViewById<View>(R.id.my_download_fragment_manager)
        // The manage button shows once there are files to manage.
        assertEquals(View.VISIBLE, manage.visibility)

        // The list is read again on resume; its answer (which clears a selection) lands first.
        repeat(10) { Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idle() }
        // Manage mode, then select all, then delete; the checkbox and delete button belong to the
        // bottom bar that manage mode uses.
        tap(manage)
        tap(page.findViewById<View>(R.id.widget_my_download_bottom_bar_select_all_checkbox))
        tap(page.findViewById<View>(R.id.widget_my_download_bottom_bar_delete_button))
        // The file list empties once the delete goes through.
        idleUntil { page.findViewById<RecyclerView>(R.id.srv_file_list).adapter!!.itemCount == 0 }
        // Storage no longer knows the handout.
        assertFalse(MyDownloadFileStorage.isFileDownloaded(app, "有理数讲义.pdf"))
        // The cached course stays.
        assertEquals(1, courses.adapter!!.itemCount)
    }
}
