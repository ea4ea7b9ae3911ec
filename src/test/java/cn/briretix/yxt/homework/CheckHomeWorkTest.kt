package cn.briretix.yxt.homework

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.util.BaseUtil
import cn.briretix.yxt.homework.toolbar.Toolbar
import com.briretix.student.lib.MainScreenServer
import com.google.gson.JsonParser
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CheckHomeWorkTest {

    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    private fun idleUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("waited for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The homework page of the logged-in user opens the marking screen of homework 501 (file f9, already downloaded). */
    private fun openMarking(callback: String, extra: JSONObject): Pair<ZyFragmentNew, CheckHomeWorkActivity> {
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(FragmentContainerActivity::class.java,
            Intent(app, FragmentContainerActivity::class.java).putExtra("no_title_bar", true)
                .putExtra("fragment_content", "fragment_my_homework")).setup().get()
        val page = host.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val folder = File(BaseUtil.getHomeworkFolderPath(app, "501_f9"))
        folder.mkdirs()
        File(folder, "info.plist").writeText("""{"cmds":[],"rcmds":[]}""")
        page.downloadThreadFile(JSONArray().put("[]").put("yxt/servlet/zuoye/pigai").put("pizhu").put("").put("501").put("f9")
            .put(callback).put(0).put("0").put("").put("").put("").put(12).put(1001).put("").put(extra).toString())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CheckHomeWorkActivity::class.java.name, started.component!!.className)
        return page to Robolectric.buildActivity(CheckHomeWorkActivity::class.java, started).setup().visible().get()
    }

    private fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    /**
     * The teacher marks a student's homework from the homework page: the marking screen opens on the
     * downloaded answer, the teacher stamps right and wrong marks (undo takes the last), evaluates
     * with a medal, a score, a comment and the template's ratings, and sends; the server keeps the
     * marking and the page hears the evaluation back.
     */
    @Test
    fun teacherMarksAndEvaluatesAStudentsHomework() {
        server = MainScreenServer.start("tea2001")
        server!!.state().find("homework", "id", 501)!!.getAsJsonArray("submissions")
            .add(JsonParser.parseString("""{"userId":1001,"score":5,"answers":[]}"""))
        goOnline()
        val (page, marking) = openMarking("markCb",
            JSONObject().put("homeworkTitle", "有理数练习").put("studentName", "张小明").put("peerPublic", false))

        val toolbar = marking.findViewById<Toolbar>(R.id.check_homework_toolbar)
        val board = marking.findViewById<View>(R.id.check_homework_board)
        toolbar.mRightButton.performClick()
        tap(board, 50f, 60f)
        tap(board, 50f, 160f)
        toolbar.mErrorButton.performClick()
        tap(board, 50f, 260f)
        assertEquals(listOf(2, 1), listOf(marking.rightNum, marking.wrongNum))
        toolbar.mUndoButton.performClick()
        assertEquals(listOf(2, 0), listOf(marking.rightNum, marking.wrongNum))

        marking.findViewById<View>(R.id.check_homework_evaluate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val templates = dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv)
        idleUntil("the template") { templates.adapter!!.itemCount == 2 }
        templates.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        templates.layout(0, 0, 1000, 1000)
        for (row in 0..1) {
            ((templates.findViewHolderForAdapterPosition(row)!!.itemView) as LinearLayout).getChildAt(1).performClick()
        }
        (dialog.findViewById<LinearLayout>(R.id.evaluate_medal_view)).getChildAt(0).performClick()
        dialog.findViewById<EditText>(R.id.et_score).setText("90")
        dialog.findViewById<EditText>(R.id.et_evaluate_comment).setText("书写工整")
        dialog.findViewById<View>(R.id.tv_evaluate_send).performClick()

        val web = shadowOf(page.webView.view as WebView)
        idleUntil("the page's callback") { web.lastEvaluatedJavascript?.contains("\"markCb\"") == true }
        val submission = server!!.state().find("homework", "id", 501)!!.getAsJsonArray("submissions")[0].asJsonObject
        val evaluation = submission.getAsJsonObject("evaluation")
        assertEquals(2, submission.get("status").asInt)
        assertEquals(90.0, submission.get("score").asDouble, 0.0)
        assertEquals(listOf("1", "书写工整"), listOf(evaluation.get("grade").asString, evaluation.get("comment").asString))
        assertEquals("[[4,50,60],[4,50,160]]", evaluation.get("commands").asString)
        val answer = JSONObject(web.lastEvaluatedJavascript.substringAfter("\"markCb\",").removeSuffix(");"))
        assertEquals("annotation_back", answer.getString("type"))
        assertEquals(1, answer.getJSONObject("appraiseSync").getInt("grade"))
        assertEquals("工整", answer.getJSONObject("appraiseSync").getJSONArray("templateRatings").getJSONObject(0).getString("ratingName"))
        assertTrue(marking.isFinishing)
    }

    /**
     * A student looking at the marked homework marks a wrong question when the page asks for it: the
     * panel lists the homework's questions and keeps the marked one in the wrong-question book.
     */
    @Test
    fun studentMarksWrongQuestionsOfTheMarkedHomework() {
        server = MainScreenServer.start("stu1001")
        server!!.state().find("homework", "id", 501)!!.getAsJsonArray("submissions").add(JsonParser.parseString(
            """{"userId":1001,"score":5,"answers":[{"questionId":5011,"answer":"A","right":false},{"questionId":5012,"answer":"B","right":true}]}"""))
        val (_, marking) = openMarking("lookCb", JSONObject().put("homeworkTitle", "有理数练习").put("showMarkWrongQuestion", true))

        marking.findViewById<View>(R.id.check_homework_wrong_question).performClick()
        marking.findViewById<View>(R.id.wrong_question_start).performClick()
        val rows = marking.findViewById<LinearLayout>(R.id.wrong_question_rows)
        idleUntil("the questions") { rows.childCount == 2 }
        rows.getChildAt(0).performClick()
        idleUntil("the mark") { (rows.getChildAt(0) as android.widget.CheckBox).isChecked }
        marking.findViewById<View>(R.id.wrong_question_save).performClick()
        idleUntil("the wrong-question book") { server!!.state().list("wrongQuestions").any {
            it.asJsonObject.get("userId").asLong == 1001L && it.asJsonObject.get("questionId").asLong == 5011L } }
        assertEquals(1, server!!.state().findAll("wrongQuestions", "userId", 1001).count { it.asJsonObject.get("zuoyeId").asLong == 501L })
    }

    /** A marking the server refuses (the student has not submitted) keeps the screen open, and the page hears nothing. */
    @Test
    fun refusedMarkingKeepsTheScreen() {
        server = MainScreenServer.start("tea2001")
        goOnline()
        val (page, marking) = openMarking("markCb", JSONObject().put("homeworkTitle", "有理数练习"))
        marking.findViewById<View>(R.id.check_homework_evaluate).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil("the template") { dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv).adapter!!.itemCount == 2 }
        dialog.findViewById<EditText>(R.id.et_evaluate_comment).setText("书写工整")
        // Without the template's ratings nothing is sent.
        val send = dialog.findViewById<View>(R.id.tv_evaluate_send)
        send.performClick()
        assertTrue(send.isClickable)
        val templates = dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv)
        templates.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        templates.layout(0, 0, 1000, 1000)
        for (row in 0..1) {
            ((templates.findViewHolderForAdapterPosition(row)!!.itemView) as LinearLayout).getChildAt(1).performClick()
        }
        send.performClick()
        assertTrue(!send.isClickable)
        idleUntil("the refusal") { send.isClickable }
        assertTrue(dialog.isShowing && !marking.isFinishing)
        assertTrue(shadowOf(page.webView.view as WebView).lastEvaluatedJavascript?.contains("markCb") != true)
    }
}
