/*
 * Opens the doc center from the homework page's quoteResource call and checks which files are sent
 * back. openDocCenterFromHomeworkPage writes the user's recent collection file, hosts
 * ZyFragmentNew, and builds the DataCenterActivity that the page starts. quotedIds reads the last
 * script run on the page's WebView. Files are chosen by tapping RecyclerView rows, which exist
 * only after laidOut. Search runs as a FragmentContainerActivity started for a result.
 */
package cn.briretix.yxt.doccenter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.doccenter.phone.DataCenterActivity
import cn.briretix.yxt.doccenter.phone.RecentCollectionFragment
import cn.briretix.yxt.homework.ZyFragmentNew
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import org.json.JSONArray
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
import java.io.File
import testsupport.tap

@RunWith(RobolectricTestRunner::class)
class DataCenterQuoteTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * The homework page quotes files: the doc center opens on the user's recent collection (newest
     * first), a folder can't be chosen, and the chosen files go back to the page's callback.
     */
    private lateinit var page: ZyFragmentNew

    /** The homework page asks to quote files: the doc center it opens, on the recent collection. */
    private fun openDocCenterFromHomeworkPage(): DataCenterActivity {
        // Each test calls this first: it starts the server and sets page, which quotedIds reads
        // later.
        server = MainScreenServer.start("stu1001")
        val app = RuntimeEnvironment.getApplication()
        // Set to phone so the phone DataCenterActivity is the screen opened.
        DeviceUtil.setIsPad(app, false)
        // The collection file is named after the signed-in user's id and must exist before the
        // page asks to quote; the entry named folder has type 0.
        val collection = File(app.filesDir, "collection/${LoginRespUtil.getBriretixUserId()}.txt")
        collection.parentFile!!.mkdirs()
        collection.writeText("""[{"myId":"f1","name":"lesson.pdf","type":1,"pdfConvertPages":3},
            {"myId":"d1","name":"folder","type":0},{"myId":"f2","name":"clip.mp4","type":2}]""")
        val intent = Intent(app, FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().get()
        page = host.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()

        // The argument is a JSON array holding the name of the page callback that receives the
        // quoted files.
        page.quoteResource("""["quoteCb"]""")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DataCenterActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(DataCenterActivity::class.java, started).setup().get()
    }

    private fun quotedIds(): List<String> {
        // The expected script has the form javascript:window.__record_callback("quoteCb",[...]);
        // and the array is the part between the callback name and the closing ");".
        val js = shadowOf(page.webView.view as WebView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:window.__record_callback(\"quoteCb\","))
        // Cutting after "\"quoteCb\"," and dropping ");" leaves a bare JSON array, from which only
        // each entry's myId is read.
        val quoted = JSONArray(js.substringAfter("\"quoteCb\",").removeSuffix(");"))
        return (0 until quoted.length()).map { quoted.getJSONObject(it).getString("myId") }
    }

    /**
     * A RecyclerView creates its view holders only after measure and layout, so this must run
     * again after the data changes; 1080 by 1920 leaves room for every row.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    @Test
    fun homeworkPageQuotesFilesFromTheRecentCollection() {
        val center = openDocCenterFromHomeworkPage()
        val recent = center.supportFragmentManager.fragments.filterIsInstance<RecentCollectionFragment>().single()
        val list = laidOut(recent.requireView().findViewById(cn.briretix.yxt.doccenter.R.id.recycleView))
        // The list shows the entries in the reverse of the order written to the file.
        assertEquals(listOf("clip.mp4", "folder", "lesson.pdf"), recent.quoteAdapter.data.map { it.name })
        val send = center.findViewById<View>(cn.briretix.yxt.doccenter.R.id.data_center_send)
        assertFalse(send.isEnabled)

        // Multi-select: the folder stays unchosen, the two files are chosen.
        for (position in 0..2) tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
        // All three rows are tapped, but only the two files end up chosen, in list order.
        assertEquals(listOf("clip.mp4", "lesson.pdf"), recent.selectedList.map { it.name })
        assertTrue(send.isEnabled)
        tap(send)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(center.isFinishing)
        // f2 then f1 follows the chosen order, clip.mp4 before lesson.pdf.
        assertEquals(listOf("f2", "f1"), quotedIds())
    }

    /** A file chosen before a search that is left without a pick is no longer sent. */
    @Test
    fun searchLeftWithoutAPickClearsTheChosenFiles() {
        val center = openDocCenterFromHomeworkPage()
        val recent = center.supportFragmentManager.fragments.filterIsInstance<RecentCollectionFragment>().single()
        val list = laidOut(recent.requireView().findViewById(cn.briretix.yxt.doccenter.R.id.recycleView))
        // Chooses row 0, clip.mp4, before the search is opened and then cancelled.
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        tap(center.findViewById<View>(cn.briretix.yxt.doccenter.R.id.search))
        val request = shadowOf(center).nextStartedActivityForResult.intent
        shadowOf(center).receiveResult(request, android.app.Activity.RESULT_CANCELED, null)
        // Laid out again so the rows are rebuilt after the cancelled search.
        laidOut(list)
        tap(list.findViewHolderForAdapterPosition(2)!!.itemView)
        tap(center.findViewById<View>(cn.briretix.yxt.doccenter.R.id.data_center_send))
        shadowOf(Looper.getMainLooper()).idle()
        // Only lesson.pdf, tapped after the search, is sent, so clip.mp4 is no longer chosen.
        assertEquals(listOf("f1"), quotedIds())
    }

    /**
     * The collection's search (key search_collection) keeps the files whose names hold the typed
     * text; the file chosen there goes to the page, and the search and the doc center close.
     */
    @Test
    fun searchOfTheRecentCollectionQuotesTheFoundFile() {
        val center = openDocCenterFromHomeworkPage()
        tap(center.findViewById<View>(cn.briretix.yxt.doccenter.R.id.search))
        val request = shadowOf(center).nextStartedActivityForResult.intent
        assertEquals("search_collection", request.getStringExtra("fragment_content"))
        val search = Robolectric.buildActivity(FragmentContainerActivity::class.java, request).setup().get()
        val found = laidOut(search.findViewById(cn.briretix.yxt.doccenter.R.id.search_collection_list))
        // Typing "PDF" finds lesson.pdf, so the name match ignores case.
        search.findViewById<EditText>(cn.briretix.yxt.doccenter.R.id.search_collection_input).setText("PDF")
        laidOut(found)
        assertEquals(1, found.adapter!!.itemCount)
        val send = search.findViewById<View>(cn.briretix.yxt.doccenter.R.id.search_collection_send)
        assertFalse(send.isEnabled)
        tap(found.findViewHolderForAdapterPosition(0)!!.itemView)
        assertTrue(send.isEnabled)
        tap(send)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(search.isFinishing)
        assertEquals(listOf("f1"), quotedIds())
        // The search's result code is handed to the doc center by hand, and on it the doc center
        // finishes too.
        shadowOf(center).receiveResult(request, shadowOf(search).resultCode, null)
        assertTrue(center.isFinishing)
    }
}
