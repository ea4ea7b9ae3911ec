/*
 * Runs the homework page's draft bridge calls against a stub server logged in as a student: the
 * page opens in a fragment container, then one draft in folder zy_9 is saved, read back and
 * cleared, and each step checks the JavaScript callback the page evaluates. The steps depend on
 * that order, since reading and clearing act on the files the save wrote.
 */
package cn.briretix.yxt.homework

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.util.BaseUtil
import com.briretix.student.lib.MainScreenServer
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

@RunWith(RobolectricTestRunner::class)
class HomeworkDraftTest {

    private var server: StubServer? = null
    /**
     * Controllers of the screens the test opens, kept so tearDown can destroy them before the
     * server stops.
     */
    private val screens = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    @After
    fun tearDown() {
        screens.forEach { it.destroy() } // the page's EventBus listener goes with its screen
        server?.stop()
    }

    /** The homework page keeps a draft (info.plist and draftInfo), reads it back, and clears it. */
    @Test
    fun homeworkPageSavesReadsAndClearsItsDraft() {
        server = MainScreenServer.start("stu1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity::class.java)
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content", "fragment_my_homework")
        val activity = Robolectric.buildActivity(FragmentContainerActivity::class.java, intent).setup().also { screens.add(it) }.get()
        val page = activity.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val web = shadowOf(page.webView.view as WebView)
        fun lastCall(): String {
            // Idling the main looper first lets a callback posted to it run before the last
            // evaluated script is read.
            shadowOf(Looper.getMainLooper()).idle()
            return web.lastEvaluatedJavascript
        }

        val plist = """{"cmds":[[0,201,1,"local",["p1.jpg"]]],"rcmds":[]}"""
        val draft = """{"cmds":["p1.jpg"],"rcmds":[]}"""
        // The bridge takes a JSON array whose first object names the folder, both documents and
        // the callback name.
        val save = org.json.JSONArray().put(org.json.JSONObject().put("folderPath", "zy_9")
            .put("infoPlist", plist).put("draftInfo", draft).put("callB", "saveCb")).toString()
        page.saveDraft(save)
        assertEquals("javascript:window.__record_callback(\"saveCb\",{\"code\":0});", lastCall())

        page.getDraft("""[{"folderPath":"zy_9","callB":"getCb"}]""")
        val got = lastCall()
        assertTrue(got.startsWith("javascript:window.__record_callback(\"getCb\","))
        // The payload is cut out between the callback name and the closing ");", so it parses as a
        // plain JSON object.
        val answer = org.json.JSONObject(got.substringAfter("\"getCb\",").removeSuffix(");"))
        assertEquals(0, answer.getInt("code"))
        assertEquals(plist, answer.getString("infoPlist"))
        // The draft comes back with the plist's local files listed beside it.
        val draftBack = org.json.JSONObject(answer.getString("draftInfo"))
        assertEquals("[\"p1.jpg\"]", draftBack.getJSONObject("localFileNames").getJSONArray("cmds").toString())

        // The folder is resolved before clearing so the check below can look where info.plist was
        // written.
        val folder = File(BaseUtil.getHomeworkFolderPath(activity, "zy_9"))
        page.clearDraft("""[{"folderPath":"zy_9","callB":"clearCb"}]""")
        assertEquals("javascript:window.__record_callback(\"clearCb\",{\"code\":0});", lastCall())
        assertFalse(File(folder, "info.plist").exists())
    }
}
