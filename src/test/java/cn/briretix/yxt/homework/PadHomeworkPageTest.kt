/*
 * Opens the student homework module on a pad-sized screen and checks the round trip between the
 * pad homework page and the marking screen it starts. The page receives a marking request that
 * carries appraisal data and launches CheckHomeWorkActivity. The test builds that screen from the
 * started intent and leaves it, then reads the JavaScript the page's web view last ran. The pad
 * flag and the stub server are shared state, and tearDown undoes both.
 */
package cn.briretix.yxt.homework

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import cn.briretix.yxt.base.util.BaseUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.app.ai.CustomSecondaryActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import java.io.File

/** On a pad's screen, as wide as the pad's marking toolbar needs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h600dp")
class PadHomeworkPageTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        // The pad flag lives on the application, so it is put back to false here.
        DeviceUtil.setIsPad(RuntimeEnvironment.getApplication(), false)
    }

    /**
     * On a pad a student's homework module is the pad homework page: the student opens the marked
     * homework, changes the peer-public choice and leaves; the page hears what the marking screen
     * holds (type annotation_back).
     */
    @Test
    fun padHomeworkPageHearsTheMarkingScreenOnLeaving() {
        val app = RuntimeEnvironment.getApplication()
        // This must come before the module is built, so that its fragments hold exactly one
        // StudentZyFragmentPad for single() to find.
        DeviceUtil.setIsPad(app, true)
        server = MainScreenServer.start("stu1001")
        val module = Robolectric.buildActivity(CustomSecondaryActivity::class.java,
            Intent(app, CustomSecondaryActivity::class.java).putExtra(CustomSecondaryActivity.EXTRA_PAGE, "page_homework"))
            .setup().get()
        val page = module.supportFragmentManager.fragments.filterIsInstance<StudentZyFragmentPad>().single()
        val folder = File(BaseUtil.getHomeworkFolderPath(app, "501_f9"))
        folder.mkdirs()
        // The folder name comes from the ids 501 and f9 that the request below carries, and its
        // info.plist holds empty cmds and rcmds lists.
        File(folder, "info.plist").writeText("""{"cmds":[],"rcmds":[]}""")
        val sync = JSONObject().put("grade", 2).put("score", 8).put("comment", "再细心些")
        val extra = JSONObject().put("homeworkTitle", "有理数练习").put("appraiseSync", sync)
        // The arguments are positional inside one JSON array string: "backCb" names the JavaScript
        // callback, and the last entry carries appraiseSync.
        page.downloadThreadFile(JSONArray().put("[]").put("").put("pizhu").put("").put("501").put("f9").put("backCb")
            .put(0).put("0").put("").put("").put("").put(2).put(1001).put("").put(extra).toString())
        val marking = Robolectric.buildActivity(CheckHomeWorkActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        // The grade 2 and score 8 reach the marking screen as the strings "2" and "8".
        assertEquals(listOf("2", "8", "再细心些"), listOf(marking.grade, marking.ss_score, marking.ss_something))

        marking.onBackPressed()
        // Running the main looper lets the callback to the page finish before its JavaScript is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(page.webView.view as WebView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:window.__record_callback(\"backCb\","))
        // Removing the callback prefix and the trailing ");" leaves only the JSON payload.
        val back = JSONObject(js.substringAfter("\"backCb\",").removeSuffix(");"))
        assertEquals("annotation_back", back.getString("type"))
        val appraise = back.getJSONObject("appraiseSync")
        // The score is read as a double, so 8 comes back as 8.0.
        assertEquals(listOf(2, 8.0, "再细心些"), listOf(appraise.getInt("grade"), appraise.getDouble("score"), appraise.getString("comment")))
    }
}
