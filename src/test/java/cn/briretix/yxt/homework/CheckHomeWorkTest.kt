package cn.briretix.yxt.homework

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.util.BaseUtil
import cn.briretix.yxt.homework.toolbar.Toolbar
import cn.briretix.yxt.homework.wrongquestion.HomeworkWrongQuestionViewModel
import com.briretix.student.lib.MainScreenServer
import com.briretix.student.lib.app.MainActivity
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
import java.time.Duration
import testsupport.tap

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

    private fun touch(view: View, x: Float, y: Float) = drag(view, x, y, x, y)

    /** A finger put down at (x1, y1), moved through the middle and lifted at (x2, y2). */
    private fun drag(view: View, x1: Float, y1: Float, x2: Float, y2: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x2, y2, 0))
    }

    /** The text tool's question, answered with [text]. */
    private fun writeText(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        fun input(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { input(group.getChildAt(it)) } }
        input(dialog.window!!.decorView)!!.setText(text)
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The first rating of each of the template's two dimensions, the list scrolled to its row. */
    private fun rateEach(templates: RecyclerView) {
        for (row in 0..1) {
            templates.scrollToPosition(row)
            shadowOf(Looper.getMainLooper()).idle()
            tap(((templates.findViewHolderForAdapterPosition(row)!!.itemView) as LinearLayout).getChildAt(1))
        }
    }

    /**
     * The main screen's homework section (the homework page of the logged-in user) opens the marking
     * screen of homework 501 (file f9, already downloaded).
     */
    private fun openMarking(callback: String, extra: JSONObject): Pair<ZyFragmentNew, CheckHomeWorkActivity> {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectSection(MainActivity.SECTION_HOMEWORK)
        val page = main.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val folder = File(BaseUtil.getHomeworkFolderPath(app, "501_f9"))
        folder.mkdirs()
        File(folder, "info.plist").writeText("""{"cmds":[],"rcmds":[]}""")
        page.downloadThreadFile(JSONArray().put("[]").put("yxt/servlet/zuoye/pigai").put("pizhu").put("").put("501").put("f9")
            .put(callback).put(0).put("0").put("").put("").put("").put(12).put(1001).put("").put(extra).toString())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CheckHomeWorkActivity::class.java.name, started.component!!.className)
        return page to Robolectric.buildActivity(CheckHomeWorkActivity::class.java, started).setup().visible().get()
    }

    private fun app() = RuntimeEnvironment.getApplication()

    private fun dotColor(tool: TextView) = (tool.compoundDrawables[3] as GradientDrawable).color!!.defaultColor

    private fun goOnline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
    }

    /**
     * The teacher marks a student's homework from the main screen's homework page: the marking
     * screen opens on the downloaded answer, the teacher stamps right and wrong marks (undo takes the
     * last), draws with the pen (the second stroke in the width and colour picked in its popup) and
     * erases the first stroke, writes two texts in the size and colour picked in the text popup (undo
     * takes the second back; the toolbar's dots take the picked colours, and the text popup opened
     * again shows the last picks marked), evaluates with a medal, a score, a comment and the
     * template's ratings, and sends;
     * the server keeps the marking with the stamps, the stroke and the text, and the page hears the
     * evaluation back.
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
        val blue = Color.parseColor("#1695f3")
        val green = Color.parseColor("#96cd3b")
        tap(toolbar.mRightButton)
        touch(board, 50f, 60f)
        touch(board, 50f, 160f)
        tap(toolbar.mErrorButton)
        touch(board, 50f, 260f)
        assertEquals(listOf(2, 1), listOf(marking.rightNum, marking.wrongNum))
        tap(toolbar.mUndoButton)
        assertEquals(listOf(2, 0), listOf(marking.rightNum, marking.wrongNum))

        tap(toolbar.mPaintButton)
        drag(board, 100f, 300f, 200f, 300f)
        tap(toolbar.mPaintButton)
        val pen = shadowOf(app()).latestPopupWindow.contentView
        tap(pen.findViewById<View>(R.id.rl_paintsize3))
        tap(pen.findViewById<View>(R.id.view9))
        assertEquals(blue, dotColor(toolbar.mPaintButton))
        drag(board, 260f, 200f, 280f, 240f)
        tap(toolbar.mEraserButton)
        touch(board, 155f, 305f)
        tap(toolbar.mTextButton)
        tap(toolbar.mTextButton)
        tap(shadowOf(app()).latestPopupWindow.contentView.findViewById<View>(R.id.rl_paintsize2))
        tap(toolbar.mTextButton)
        tap(shadowOf(app()).latestPopupWindow.contentView.findViewById<View>(R.id.view7))
        assertEquals(green, dotColor(toolbar.mTextButton))
        tap(toolbar.mTextButton)
        val text = shadowOf(app()).latestPopupWindow.contentView
        assertEquals(Color.parseColor("#00d987"), (text.findViewById<View>(R.id.paintsize2).background as ColorDrawable).color)
        assertEquals(R.drawable.homework_color_bg7_selected, shadowOf(text.findViewById<View>(R.id.view7).background).createdFromResId)
        tap(text.findViewById<View>(R.id.view7))
        touch(board, 150f, 120f)
        writeText("字迹工整")
        touch(board, 150f, 200f)
        writeText("多写的")
        tap(toolbar.mUndoButton)

        tap(marking.findViewById<View>(R.id.check_homework_evaluate))
        val dialog = ShadowDialog.getLatestDialog()
        val templates = dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv)
        idleUntil("the template") { templates.adapter!!.itemCount == 2 }
        rateEach(templates)
        tap((dialog.findViewById<LinearLayout>(R.id.evaluate_medal_view)).getChildAt(0))
        dialog.findViewById<EditText>(R.id.et_score).setText("90")
        dialog.findViewById<EditText>(R.id.et_evaluate_comment).setText("书写工整")
        tap(dialog.findViewById<View>(R.id.tv_evaluate_send))

        val web = shadowOf(page.webView.view as WebView)
        idleUntil("the page's callback") { web.lastEvaluatedJavascript?.contains("\"markCb\"") == true }
        val submission = server!!.state().find("homework", "id", 501)!!.getAsJsonArray("submissions")[0].asJsonObject
        val evaluation = submission.getAsJsonObject("evaluation")
        assertEquals(2, submission.get("status").asInt)
        assertEquals(90.0, submission.get("score").asDouble, 0.0)
        assertEquals(listOf("1", "书写工整"), listOf(evaluation.get("grade").asString, evaluation.get("comment").asString))
        assertEquals("""[[4,50,60],[4,50,160],[1,3,$blue,260,200,270,220,280,240],[2,150,120,18,$green,"字迹工整"]]""",
            evaluation.get("commands").asString)
        val answer = JSONObject(web.lastEvaluatedJavascript.substringAfter("\"markCb\",").removeSuffix(");"))
        assertEquals("annotation_back", answer.getString("type"))
        assertEquals(1, answer.getJSONObject("appraiseSync").getInt("grade"))
        assertEquals("工整", answer.getJSONObject("appraiseSync").getJSONArray("templateRatings").getJSONObject(0).getString("ratingName"))
        assertTrue(marking.isFinishing)
    }

    /** tea2001, allowed to record, marking the homework for the page's markCb. */
    private fun openMarkingToRecord(): Pair<ZyFragmentNew, CheckHomeWorkActivity> {
        server = MainScreenServer.start("tea2001")
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        return openMarking("markCb", JSONObject().put("homeworkTitle", "有理数练习"))
    }

    /** Leaves the marking: what the page hears on markCb. */
    private fun leaveWithVoiceComment(page: ZyFragmentNew, marking: CheckHomeWorkActivity): JSONObject {
        marking.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(page.webView.view as WebView).lastEvaluatedJavascript
        return JSONObject(js.substringAfter("\"markCb\",").removeSuffix(");"))
    }

    /**
     * The teacher records a voice comment and leaves: the page hears the comment's file and its
     * duration with what was entered.
     */
    @Test
    fun teachersVoiceCommentGoesBackToThePage() {
        val (page, marking) = openMarkingToRecord()
        tap(marking.findViewById<Toolbar>(R.id.check_homework_toolbar).mRecordAudioButton)
        val record = shadowOf(app()).latestPopupWindow.contentView.findViewById<View>(R.id.record_image)
        tap(record)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        tap(record)

        val back = leaveWithVoiceComment(page, marking)
        val comment = File(BaseUtil.getHomeworkFolderPath(app(), "501_f9"), back.getString("piZhuFileId") + ".mp3")
        assertTrue(comment.length() > 0)
        assertEquals(2, back.getInt("piZhuDuration"))
    }

    /**
     * The teacher closes the recorder while it records, opens it again and records anew: the page
     * hears the new comment and its duration.
     */
    @Test
    fun recorderClosedWhileRecordingRecordsAnewWhenOpenedAgain() {
        val (page, marking) = openMarkingToRecord()
        val mic = marking.findViewById<Toolbar>(R.id.check_homework_toolbar).mRecordAudioButton
        tap(mic)
        val record = shadowOf(app()).latestPopupWindow.contentView.findViewById<View>(R.id.record_image)
        tap(record)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        tap(mic)
        tap(mic)
        tap(record)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        tap(record)

        val back = leaveWithVoiceComment(page, marking)
        assertTrue(File(BaseUtil.getHomeworkFolderPath(app(), "501_f9"), back.getString("piZhuFileId") + ".mp3").length() > 0)
        assertEquals(2, back.getInt("piZhuDuration"))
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

        tap(marking.findViewById<View>(R.id.check_homework_wrong_question))
        tap(marking.findViewById<View>(R.id.wrong_question_start))
        val rows = marking.findViewById<LinearLayout>(R.id.wrong_question_rows)
        idleUntil("the questions and the marks kept before") { rows.childCount == 2 &&
            ViewModelProvider(marking)[HomeworkWrongQuestionViewModel::class.java].wrongQuestionsLiveData.value != null }
        tap(rows.getChildAt(0))
        idleUntil("the mark") { (rows.getChildAt(0) as android.widget.CheckBox).isChecked }
        tap(marking.findViewById<View>(R.id.wrong_question_save))
        idleUntil("the wrong-question book") { server!!.state().list("wrongQuestions").any {
            it.asJsonObject.get("userId").asLong == 1001L && it.asJsonObject.get("questionId").asLong == 5011L } }
        assertEquals(1, server!!.state().findAll("wrongQuestions", "userId", 1001).count { it.asJsonObject.get("zuoyeId").asLong == 501L })
    }

    /** The answer to mark can't be downloaded: the loading goes away, and no marking screen opens. */
    @Test
    fun failedAnswerDownloadTakesTheLoadingAway() {
        server = MainScreenServer.start("tea2001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectSection(MainActivity.SECTION_HOMEWORK)
        val page = main.supportFragmentManager.fragments.filterIsInstance<ZyFragmentNew>().single()
        val files = JSONArray().put(JSONObject().put("name", "/1.png").put("url", server!!.url() + "/files/missing.png"))
        page.downloadThreadFile(JSONArray().put(files.toString()).put("yxt/servlet/zuoye/pigai").put("pizhu").put("").put("501").put("f8")
            .put("markCb").put(0).put("0").put("").put("").put("").put(12).put(1001).put("").put(JSONObject()).toString())
        assertTrue(page.myDialog.isShowing)
        idleUntil("the download's failure") { !page.myDialog.isShowing }
        assertEquals(null, shadowOf(app()).nextStartedActivity)
    }

    /** A marking the server refuses (the student has not submitted) keeps the screen open, and the page hears nothing. */
    @Test
    fun refusedMarkingKeepsTheScreen() {
        server = MainScreenServer.start("tea2001")
        goOnline()
        val (page, marking) = openMarking("markCb", JSONObject().put("homeworkTitle", "有理数练习"))
        tap(marking.findViewById<View>(R.id.check_homework_evaluate))
        val dialog = ShadowDialog.getLatestDialog()
        idleUntil("the template") { dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv).adapter!!.itemCount == 2 }
        dialog.findViewById<EditText>(R.id.et_evaluate_comment).setText("书写工整")
        // Without the template's ratings nothing is sent.
        val send = dialog.findViewById<View>(R.id.tv_evaluate_send)
        tap(send)
        assertTrue(send.isClickable)
        val templates = dialog.findViewById<RecyclerView>(R.id.evaluate_template_rv)
        rateEach(templates)
        tap(send)
        assertTrue(!send.isClickable)
        idleUntil("the refusal") { send.isClickable }
        assertTrue(dialog.isShowing && !marking.isFinishing)
        assertTrue(shadowOf(page.webView.view as WebView).lastEvaluatedJavascript?.contains("markCb") != true)
    }
}
