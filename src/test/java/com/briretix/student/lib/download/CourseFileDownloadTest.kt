package com.briretix.student.lib.download

import android.app.Activity
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briretix.yxt.base.download.MyDownloadFileStorage
import com.briretix.student.lib.R
import com.briretix.student.lib.util.file.FileUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import testsupport.TestServer
import testsupport.idleUntil

@RunWith(RobolectricTestRunner::class)
class CourseFileDownloadTest {
    private val server = TestServer.start()

    @After
    fun stop() = server.stop()

    private fun text(root: View, wanted: String): View? {
        if (root is TextView && root.text.toString() == wanted) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), wanted)?.let { return it }
        return null
    }

    private fun names(activity: Activity) = MyDownloadFileStorage.listDownloadFiles(activity).map { it.name }.sorted()

    @Test
    fun aFileDownloadedAgainAsksFirstAndKeepsBothCopiesOnContinue() {
        loginOn(server)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val course = Robolectric.buildActivity(Activity::class.java).setup().get()
        val url = server.url() + "/oss/course/f4013.pdf"

        FileUtil.downLoadFile(course, "有理数讲义", url, null)
        idleUntil { names(course) == listOf("有理数讲义.pdf") }

        FileUtil.downLoadFile(course, "有理数讲义", url, null)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals(listOf("有理数讲义.pdf"), names(course))
        text(ask.window!!.decorView, course.getString(R.string.download_batch_duplicate_continue))!!.performClick()
        idleUntil { names(course).size == 2 }
        assertEquals("stub file course/f4013.pdf", MyDownloadFileStorage.listDownloadFiles(course)
            .single { it.name != "有理数讲义.pdf" }.let { java.io.File(it.path).readText() })
    }
}
