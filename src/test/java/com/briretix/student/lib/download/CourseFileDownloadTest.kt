/*
 * Drives the class detail's course tab on a phone-sized screen. A teacher opens the package's task
 * tree and downloads one task's file through the row's more menu, then downloads the same file
 * again. The second press brings up a confirmation dialog before anything is written. The test
 * checks that storage still lists one file, taps the dialog's continue text, and waits for a
 * second stored copy whose contents are the stub server's body for that file.
 */
package com.briretix.student.lib.download

import android.app.Activity
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.base.download.MyDownloadFileStorage
import cn.briretix.yxt.base.localserver.LocalWebServer
import com.briretix.student.lib.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testsupport.TestServer
import testsupport.idleUntil
import testsupport.tap

/** A phone of today's size, for the class detail's course tab (see [openTree]). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CourseFileDownloadTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own stub server.
     */
    private val server = TestServer.start()

    /** Screens the test opened; they close afterwards, so their pages leave the EventBus. */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun stop() {
        // Screens close newest first, so a detail screen is destroyed before the main screen that
        // started it.
        opened.reversed().forEach { it.pause().stop().destroy() }
        LocalWebServer().stopServer()
        server.stop()
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the wanted string;
     * unlike hasText, a text that only contains it does not match.
     */
    private fun text(root: View, wanted: String): View? {
        if (root is TextView && root.text.toString() == wanted) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), wanted)?.let { return it }
        return null
    }

    /**
     * Names are sorted so the comparisons do not depend on the order in which storage lists its
     * files.
     */
    private fun names(activity: Activity) = MyDownloadFileStorage.listDownloadFiles(activity).map { it.name }.sorted()

    @Test
    fun aTaskFileDownloadedAgainFromTheTreeAsksFirstAndKeepsBothCopiesOnContinue() {
        // Marks external storage as mounted before anything is downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Signs in as the teacher and waits until the tree shows the row of the task used below.
        val (page, tree) = openTree(server, opened, "tea2001", firstTask = "讲义 有理数")
        // Repeats the user's path each time: the row's more button, pressed through tapRow so the
        // row takes the press again, then the single-download option of the newest dialog.
        val download = {
            tapRow(row(tree, "讲义 有理数")!!.findViewById<View>(R.id.more_btn))
            tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_single_download))
        }

        download()
        // The first copy is stored under the task's title plus ".pdf".
        idleUntil { names(page) == listOf("讲义 有理数.pdf") }

        download()
        // The second press shows the duplicate question; the dialog is captured before anything
        // else happens.
        val ask = ShadowDialog.getLatestDialog()
        // Nothing more has been written while the question is open.
        assertEquals(listOf("讲义 有理数.pdf"), names(page))
        tap(text(ask.window!!.decorView, page.getString(R.string.download_batch_duplicate_continue))!!)
        // Continuing keeps both copies, so the list reaches two entries instead of the first file
        // being replaced.
        idleUntil { names(page).size == 2 }
        // The new copy is the entry not named like the first; its contents equal the stub body for
        // course/f4013.pdf, so it was fetched again.
        assertEquals("stub file course/f4013.pdf", MyDownloadFileStorage.listDownloadFiles(page)
            .single { it.name != "讲义 有理数.pdf" }.let { java.io.File(it.path).readText() })
    }
}
