/*
 * Exercises BaseJsbUtil's general and pdf download calls against a stub server. The general file
 * lands directly in the activity's external downloads directory, the pdf under its pdf subfolder.
 * The downloads finish off the main thread and report through toasts, so the test polls while
 * idling the main looper. A file marked not downloadable must be refused with a toast and leave
 * nothing on disk.
 */
package cn.briretix.yxt.base.download

import android.app.Activity
import android.os.Environment
import android.os.Looper
import cn.briretix.yxt.base.util.BaseJsbUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import testsupport.TestServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageDownloadTest {

    /**
     * Nullable so tearDown stops the server only when the test started one.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * The "file" field is a single-quoted JSON-like string with name and url spliced in unescaped,
     * so neither may contain a single quote.
     */
    private fun page(name: String, url: String, allowDownload: Boolean) =
        "[{\"file\":\"{'name':'$name','url':'$url','allowDownload':$allowDownload}\",\"showSystemDownload\":false}]"

    /** The page's download saves the file into the app's downloads (pdf apart); a refused file is not fetched. */
    @Test
    fun pageDownloadsAllowedFilesOnly() {
        server = TestServer.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val downloads = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

        BaseJsbUtil.downloadFile(activity, page("讲义.txt", server!!.url() + "/oss/docs/handout.txt", true))
        BaseJsbUtil.downloadBoardBookPdf(activity, page("展板.pdf", server!!.url() + "/oss/docs/board.pdf", true))
        val saved = File(downloads, "讲义.txt")
        val pdf = File(downloads, "pdf/展板.pdf")
        // Polls at most 200 times with 25 ms sleeps, about five seconds, until both files exist
        // and the pdf's completion toast shows; on timeout the loop just ends and the asserts
        // below fail.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (saved.exists() && pdf.exists() && ShadowToast.getTextOfLatestToast() == "展板.pdf 下载完成") break
            Thread.sleep(25)
        }
        assertEquals("stub file docs/handout.txt", saved.readText())
        assertEquals("stub file docs/board.pdf", pdf.readText())

        // The refusal is checked after a single idle, so it has to come from the allowDownload
        // flag before any network request is made.
        BaseJsbUtil.downloadFile(activity, page("内部.txt", server!!.url() + "/oss/docs/inner.txt", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("该文件不允许下载", ShadowToast.getTextOfLatestToast())
        assertFalse(File(downloads, "内部.txt").exists())
    }
}
