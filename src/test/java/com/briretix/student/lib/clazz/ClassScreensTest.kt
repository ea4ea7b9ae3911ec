package com.briretix.student.lib.clazz

import android.app.DatePickerDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.clazz.exam.AExamListFragment
import com.briretix.student.lib.clazz.exam.ExamFragment
import com.briretix.student.lib.clazz.exam.TExamDetailActivity
import com.briretix.student.lib.clazz.exam.TExamDetailActivityPad
import com.briretix.student.lib.clazz.exam.TExamReporterActivityWeb
import com.briretix.student.lib.clazz.exam.TFilterStatusActivity
import com.briretix.student.lib.clazz.info.AClassDetailActivity
import com.briretix.student.lib.clazz.info.AClassDetailContainerFragment
import com.briretix.student.lib.clazz.info.IndicateItem
import com.briretix.student.lib.clazz.list.view.AClassMasterFragmentPad
import com.briretix.student.lib.clazz.list.view.PhoneClassAdapter
import com.briretix.student.lib.clazz.list.view.TClassListFragment
import com.briretix.student.lib.clazz.notice.dialog.NoticeDialog
import com.briretix.student.lib.clazz.qa.ask.SAskActivity
import com.briretix.student.lib.clazz.qa.ask.SAskWithCourseActivity
import com.briretix.student.lib.clazz.qa.detail.PadQaDetailFragment
import com.briretix.student.lib.clazz.qa.detail.PhoneQaDetailActivity
import com.briretix.student.lib.clazz.qa.evaluate.QaCommentView
import com.briretix.student.lib.clazz.qa.list.QaListFragment
import com.briretix.student.lib.clazz.qa.list.TutorFragmentPadS
import com.briretix.student.lib.clazz.student.TResetStudentPwdActivity
import com.briretix.student.lib.clazz.student.TStudentDetailActivity
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb
import com.briretix.student.lib.studycenter.StudyCenterActivity
import com.google.gson.Gson
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import testsupport.idleUntil
import java.security.MessageDigest
import testsupport.tap

/** The class detail and its tabs, opened from the main screen's classes section. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ClassScreensTest {

    private var screens: ClassScreens? = null

    @After
    fun tearDown() {
        screens?.stop()
    }

    private fun start(login: String, pad: Boolean = false) = ClassScreens(login, pad).also { screens = it }

    /** A phone teacher's classes section lists the classes; a class opens on its students, beside its course tab. */
    @Test
    fun teacherOpensAClassOnItsStudents() {
        val s = start("tea2001")
        assertTrue(s.section is TClassListFragment)
        val detail = s.open("初一(1)班")
        s.students(detail, 3)
        assertEquals("课程", detail.findViewById<IndicateItem>(R.id.indicate_item_course).getTextView().text.toString())
    }

    /** A teacher's mistakes tab shows the class's page of its students' mistakes. */
    @Test
    fun teacherOpensTheMistakesPage() {
        val s = start("tea2001")
        val detail = s.open("初一(1)班")
        tap(detail.findViewById<View>(R.id.indicate_item_mistake))
        val page = idleFor { runCatching { shadowOf(webViewIn(detail.findViewById(R.id.rlContainer))) }.getOrNull()?.takeIf { it.lastLoadedUrl != null } }
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("mistake") && page.lastLoadedUrl.contains("groupId=301"))
    }

    /** A teacher resets a student's password from the class's students; the new one is copied. */
    @Test
    fun teacherResetsAStudentsPassword() {
        val s = start("tea2001")
        val grid = s.students(s.open("数学兴趣班"), 1)
        tap(shownRow(grid, 0).findViewById<View>(R.id.tvReset))

        val reset = s.next(TResetStudentPwdActivity::class.java)
        assertEquals(listOf("自动生成", "取消", "重置"), listOf(R.id.tv_reset_pwd_atuo_create, R.id.tv_reset_pwd_cancel, R.id.tv_reset_pwd_reset)
            .map { reset.findViewById<TextView>(it).text.toString() })
        reset.findViewById<EditText>(R.id.et_reset_pwd).setText("Abc12345")
        tap(reset.findViewById<View>(R.id.tv_reset_pwd_reset))
        idleUntil { reset.isFinishing }
        val md5 = MessageDigest.getInstance("MD5").digest("Abc12345".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, s.server.state().find("users", "myid", 1001L).get("passwordMd5").asString)
        val clip = (reset.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.contains("Abc12345"))
    }

    /** On the pad a student's row has only its more button: its menu resets the password (removing stays on the phone). */
    @Test
    fun padTeacherResetsAPasswordFromTheRowsMenu() {
        val s = start("tea2001", pad = true)
        val grid = s.students(s.open("数学兴趣班"), 1)
        tap(shownRow(grid, 0).findViewById<View>(R.id.rlMore))
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(1, menu.menu.size())
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        s.next(TResetStudentPwdActivity::class.java)
    }

    /** A teacher removes a student from the class's students (the class lets its class teacher do so), once confirmed. */
    @Test
    fun teacherRemovesAStudent() {
        val s = start("tea2001")
        val grid = s.students(s.open("初一(1)班"), 3)
        val remove = shownRow(grid, 0).findViewById<View>(R.id.tvDelete)
        assertEquals(View.VISIBLE, remove.visibility)
        tap(remove)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRemove))
        idleUntil { grid.adapter.count == 2 }
        assertEquals(2, s.server.state().find("classes", "id", 301).getAsJsonArray("studentIds").size())
    }

    /** A class teacher who did not create the class neither adds nor removes its students unless the class's settings allow it. */
    @Test
    fun classTeacherAddsAndRemovesOnlyAsTheClassAllows() {
        val s = start("tea2001")
        // the list's first answer, then the class passes to another creator and the list is shown again
        idleUntil { (s.classList().adapter as PhoneClassAdapter).data.isNotEmpty() }
        s.server.state().find("classes", "id", 302).addProperty("createrId", 2999)
        s.main.pause().resume()
        idleUntil { (s.classList().adapter as PhoneClassAdapter).data.any { it.createrId == 2999 } }
        val grid = s.students(s.open("数学兴趣班"), 1)
        assertEquals(View.GONE, shownRow(grid, 0).findViewById<View>(R.id.tvDelete).visibility)
        assertEquals(View.GONE, grid.rootView.findViewById<View>(R.id.add_student).visibility)
    }

    /** A student of the class opens on the student's page. */
    @Test
    fun teacherOpensAStudentsPage() {
        val s = start("tea2001")
        val grid = s.students(s.open("数学兴趣班"), 1)
        tap(shownRow(grid, 0))
        val page = s.next(TStudentDetailActivity::class.java)
        val url = shadowOf(webViewIn(page.window.decorView)).lastLoadedUrl
        assertTrue(url, url.contains("class/studentInfo") && url.contains("groupId=302") && url.contains("studentId=1001"))
    }

    /** On the pad the list and the class's detail share the screen. */
    @Test
    fun padShowsListAndDetailSideBySide() {
        val s = start("tea2001", pad = true)
        assertTrue(s.section is AClassMasterFragmentPad)
        val main = s.open("数学兴趣班")
        assertEquals("数学兴趣班", s.detailView<TextView>(main, R.id.classTitle).text.toString())
        assertTrue(s.shown(main, TClassListFragment::class.java).isVisible)
    }

    /** On the pad, a teacher gives the class shown an alias from the detail's "more" popup; the detail's title shows it. */
    @Test
    fun padTeacherAliasesTheClassShown() {
        val s = start("tea2001", pad = true)
        val main = s.operate("数学兴趣班", R.id.setting_alias)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input_text).setText("数学班")
        tap(dialog.findViewById<View>(R.id.save_button))
        idleUntil { s.detailView<TextView>(main, R.id.classTitle).text.toString() == "数学班" }
        assertEquals("数学班", s.server.state().find("classes", "id", 302).getAsJsonObject("aliasBy").get("2001").asString)
    }

    /** On the pad, the detail's "more" popup opens the class's information: its description, the invitation (not dimmed: the class runs) and the switch that lets students join by code. */
    @Test
    fun teacherSeesClassInformation() {
        val s = start("tea2001", pad = true)
        val info = s.operate("初一(1)班", R.id.ll_detail, AClassDetailActivity::class.java)
        val describe = info.findViewById<TextView>(R.id.tv_describe)
        idleUntil { describe.text.toString() == "2025学年" }
        assertEquals(1f, info.findViewById<View>(R.id.ll_Invite).alpha)
        tap(info.findViewById<android.widget.Switch>(R.id.switch_fingerline))
        idleUntil { s.server.state().find("classes", "id", 301).get("isCanJoin").asInt == 0 }
    }

    /** A student opens the class's information from the "more" sheet: today's questions against the daily quota, and no invitation. */
    @Test
    fun studentSeesClassQuotas() {
        val s = start("stu1001")
        val info = s.operate("初一(1)班", R.id.ll_detail, AClassDetailActivity::class.java)
        // the class's questions per day come with the class, what is left with the student's quota after it
        val left = info.findViewById<TextView>(R.id.tvLeftQuestion)
        idleUntil { left.text.toString() == info.getString(R.string.class_quota_unlimited) }
        assertEquals("0/5", info.findViewById<TextView>(R.id.askPerDay).text.toString())
        assertEquals(false, info.findViewById<View>(R.id.switch_fingerline).isShown)
    }

    /** A teacher moves a class's end day from the "more" sheet. */
    @Test
    fun teacherChangesValidity() {
        val s = start("tea2001")
        val setting = s.operate("数学兴趣班", R.id.ll_modify_valid, FragmentContainerActivity::class.java)
        val end = setting.findViewById<TextView>(R.id.group_end_date)
        idleUntil { end.text.isNotEmpty() }
        tap(end)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2028, 0, 31)
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        idleUntil { end.text.toString() == "2028-01-31" }
        tap(setting.findViewById<View>(R.id.group_save))
        idleUntil { setting.isFinishing }
        val endMs = s.server.state().find("classes", "id", 302).get("activeEndMs").asLong
        assertEquals("2028-01-31", java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Date(endMs)))
    }

    /** Changes a setting of the class [name] from the "more" sheet's [row]: its form's [field] holds [was], is set to [now] and saved. */
    private fun changeSetting(s: ClassScreens, name: String, row: Int, field: Int, was: String, now: String) {
        val setting = s.operate(name, row, FragmentContainerActivity::class.java)
        val input = setting.findViewById<EditText>(field)
        idleUntil { input.text.toString() == was }
        input.setText(now)
        tap(setting.findViewById<View>(R.id.group_save))
        idleUntil { setting.isFinishing }
    }

    /** A teacher sets how many questions a student may ask a day from the "more" sheet. */
    @Test
    fun teacherChangesAskCount() {
        val s = start("tea2001")
        changeSetting(s, "初一(1)班", R.id.ll_ask_count, R.id.group_ask_per_day, "5", "8")
        assertEquals(8, s.server.state().find("classes", "id", 301).get("questionPerDay").asInt)
    }

    /** A teacher renames a class from the "more" sheet: the form holds its name, and saves the new one. */
    @Test
    fun teacherRenamesAClass() {
        val s = start("tea2001")
        changeSetting(s, "数学兴趣班", R.id.ll_modify_name, R.id.group_name, "数学兴趣班", "数学提高班")
        assertEquals("数学提高班", s.server.state().find("classes", "id", 302).get("groupName").asString)
    }

    /** A teacher deletes a class from the "more" sheet; once confirmed, its detail closes. */
    @Test
    fun teacherDeletesAClass() {
        val s = start("tea2001")
        val detail = s.operate("数学兴趣班", R.id.ll_delete_class)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok))
        idleUntil { detail.isFinishing }
        assertTrue(s.server.state().list("classes").none { it.asJsonObject.get("id").asInt == 302 })
    }

    /** The exam tab of "初一(1)班", once it lists an exam. */
    private fun exams(s: ClassScreens): ListView =
        listed(s.tab(s.open("初一(1)班"), R.id.indicate_item_test, AExamListFragment::class.java).requireView())

    /** The first exam of the exam tab of "初一(1)班". */
    private fun examRow(s: ClassScreens): View = firstRow(exams(s))

    /** Taps [item] of the first exam's sheet in the exam tab of [list]. */
    private fun examOperation(list: ListView, item: Int) {
        tap(firstRow(list).findViewById<View>(R.id.rl_more))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(item))
    }

    /**
     * A teacher's exam tab lists the class's exams; once one is past its end, 已完成 lists it with its publish time, badged 已完成 when all is marked; the
     * row's sheet recalls one, which stays listed under all, as recalled.
     */
    @Test
    fun teacherRecallsAnExam() {
        val s = start("tea2001")
        val list = exams(s)
        s.server.state().find("exams", "_id", "ge901").addProperty("examEndTime", s.server.state().now())
        // and every hand-in is marked
        s.server.state().find("exams", "_id", "ge901").getAsJsonArray("results").forEach { it.asJsonObject.addProperty("status", 2) }
        // The status row's taps go from 全部 through 未完成 to 已完成, and back to 全部.
        val status = list.rootView.findViewById<View>(R.id.state_root)
        repeat(2) { tap(status) }
        val published = "发布于" + java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(1765800000000L)
        idleUntil { rowsOf(list).count == 1 && firstRow(list).findViewById<TextView>(R.id.tv_send_date).text.toString() == published }
        assertEquals("已完成", firstRow(list).findViewById<TextView>(R.id.tv_test_status).text.toString())
        tap(status)
        // 全部's answer: its rows show no publish time
        idleUntil { firstRow(list).findViewById<View>(R.id.tv_send_date).visibility == View.GONE }
        examOperation(list, R.id.llRecall)
        idleUntil { s.server.state().find("exams", "_id", "ge901").has("recalled") }
        idleUntil { rowsOf(list).count == 1 && firstRow(list).findViewById<TextView>(R.id.tv_test_status).text.toString() == "已撤回" }
    }

    /**
     * A student whose hand-in is marked sees the exam as 已批改, with the new-result mark, and its sheet offers only the
 * report; she finds it under all and under
     * done, not under not done (the status row's taps); once its teacher recalls it, it reads 已撤回.
     */
    @Test
    fun studentFiltersTheExamsByStatus() {
        val s = start("stu1002")
        val list = exams(s)
        val row = firstRow(list)
        assertEquals("已批改", row.findViewById<TextView>(R.id.tv_test_status).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.viewTip).visibility)
        tap(row.findViewById<View>(R.id.rl_more))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.llReport, R.id.llRecall, R.id.llDelete).map { sheet.findViewById<View>(it).visibility })
        sheet.dismiss()
        val status = list.rootView.findViewById<View>(R.id.state_root)
        tap(status)
        idleUntil { rowsOf(list).count == 0 }
        s.server.state().find("exams", "_id", "ge901").addProperty("recalled", true)
        tap(status)
        idleUntil { rowsOf(list).count == 1 && firstRow(list).findViewById<TextView>(R.id.tv_test_status).text.toString() == "已撤回" }
    }

    /** A teacher deletes an exam from the exam tab's sheet; the list no longer shows it. */
    @Test
    fun teacherDeletesAnExam() {
        val s = start("tea2001")
        examOperation(exams(s), R.id.llDelete)
        idleUntil { s.server.state().list("exams").none { it.asJsonObject.get("_id").asString == "ge901" } }
    }

    /** A teacher opens an exam's report from the exam tab's sheet; the page's back closes it. */
    @Test
    fun teacherSeesAnExamReport() {
        val s = start("tea2001")
        examOperation(exams(s), R.id.llReport)
        val report = s.next(TExamReporterActivityWeb::class.java)
        val url = shadowOf(webViewIn(report.findViewById(R.id.bb_writing))).lastLoadedUrl
        assertTrue(url, url.contains("aiReport") && url.contains("fileId=e901") && url.contains("groupId=301"))
        report.navigationBack("")
        assertTrue(report.isFinishing)
    }

    /**
     * A teacher's exam row shows the hand-ins waiting to be marked; the exam opens on its results, one row a student:
     * one not submitted, one marked, one waiting with its hand-in time. A submitted student's row opens the student's
     * answer, the one not submitted does not.
     */
    @Test
    fun teacherSeesExamResults() {
        val s = start("tea2001")
        val exam = examRow(s)
        assertEquals("1", exam.findViewById<TextView>(R.id.tv_test_status).text.toString())
        tap(exam.findViewById<View>(R.id.rlParent))

        val results = s.next(TExamDetailActivity::class.java)
        val shown = s.started.last()
        val title = results.findViewById<TextView>(R.id.tvCoureName)
        idleUntil { title.text.toString() == "有理数单元测验" }
        val students = listed(results.window.decorView, R.id.pullView)
        val count = results.findViewById<TextView>(R.id.tvStudentCount)
        idleUntil { count.text.toString() == results.getString(R.string.all_students, "3") && rowsOf(students).count == 3 }
        val rows = (0 until 3).map { shownRow(students, students.headerViewsCount + it) }
        assertEquals(listOf("未提交", "已批改", "待批改"), rows.map { it.findViewById<TextView>(R.id.tvStatus).text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.rlGo).visibility })
        val handedIn = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(1765990000000L)
        assertEquals("提交于$handedIn（切屏0次）", rows[2].findViewById<TextView>(R.id.tvTime).text.toString())
        assertEquals(View.VISIBLE, rows[2].findViewById<View>(R.id.timeAndCorrectLinearLayout).visibility)
        // No time shows where the result has none: the one not submitted, the marking of the one waiting.
        assertEquals(listOf(false, false), listOf(rows[0].findViewById<View>(R.id.tvTime).isShown, rows[2].findViewById<View>(R.id.tvCorrectTime).isShown))
        tap(rows[0].findViewById<View>(R.id.rlParent))
        tap(rows[2].findViewById<View>(R.id.rlParent))
        val answer = s.next(StudyCenterActivity::class.java).intent.getStringExtra("extra_exam_path")!!
        assertTrue(answer, answer.contains("exam/do") && answer.contains("id=t9012"))

        // The status filter screen, on all, narrows the results to the students who have not answered.
        tap(results.findViewById<View>(R.id.rlFilter))
        val filter = s.next(TFilterStatusActivity::class.java)
        shown.pause().stop()
        val statuses = filter.findViewById<ListView>(R.id.filter_status_list)
        assertEquals(0, statuses.checkedItemPosition)
        tap(shownRow(statuses, 1))
        shadowOf(results).receiveResult(filter.intent, shadowOf(filter).resultCode, shadowOf(filter).resultIntent)
        shown.restart().start().resume()
        idleUntil { results.findViewById<View>(R.id.rl_loading).visibility == View.GONE && rowsOf(students).count == 1 }
        idleUntil { count.text.toString() == results.getString(R.string.all_students, "1") }
    }

    /** On the pad an exam's report opens in a dialog over the class; the page's back closes it. */
    @Test
    fun padExamReport() {
        val s = start("tea2001", pad = true)
        examOperation(exams(s), R.id.llReport)
        val report = idleFor { ShadowDialog.getLatestDialog() as? TTestReportDialogWeb }
        val page = idleFor { runCatching { webViewIn(report.findViewById(R.id.rlParent)) }.getOrNull() }
        assertTrue(shadowOf(page).lastLoadedUrl.contains("aiReport"))
        report.navigationBack("")
        assertTrue(!report.isShowing)
    }

    /** On the pad an exam's results open on the students who have not answered, as 未查看; the corrected tab lists the corrected ones. */
    @Test
    fun padExamResultsByStatus() {
        val s = start("tea2001", pad = true)
        tap(examRow(s).findViewById<View>(R.id.rlParent))

        val results = s.next(TExamDetailActivityPad::class.java)
        val grid = results.findViewById<PullToRefreshGridView>(R.id.gridView).refreshableView
        fun name(row: Int) = shownRow(grid, row).findViewById<TextView>(R.id.tvName).text.toString()
        idleUntil { results.findViewById<View>(R.id.rl_loading).visibility == View.GONE && grid.adapter.count == 1 }
        assertEquals("张小明", name(0))
        assertEquals("未查看", shownRow(grid, 0).findViewById<TextView>(R.id.tvStatus).text.toString())
        tap(results.findViewById<View>(R.id.tvHasCheck))
        idleUntil { grid.adapter.count == 1 && name(0) == "李小红" }
    }

    /** A student who has not opened an exam sees it as 查看 and takes it in its page; once the page starts the anti-cheat watch through its bridge, leaving the app is told to the page. */
    @Test
    fun leavingTheAppDuringAnExamIsReported() {
        val s = start("stu1001")
        val row = examRow(s)
        assertEquals("查看", row.findViewById<TextView>(R.id.tv_test_status).text.toString())
        tap(row.findViewById<View>(R.id.rlParent))

        val study = s.next(StudyCenterActivity::class.java)
        val exam = s.shown(study, ExamFragment::class.java)
        val page = idleFor { runCatching { webViewIn(exam.requireView()) }.getOrNull() }
        (shadowOf(page).getJavascriptInterface("upimeNative_") as ExamFragment).startExamAntiCheatWatch("""[{"examResultId":"r901"}]""")
        idleUntil { true }
        s.leaveApp()
        idleUntil {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
            shadowOf(page).lastEvaluatedJavascript?.contains("onExamAntiCheatSwitch") == true
        }
        assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("leave"))
    }

    /** The class's newest notice shows above the tabs; it opens the notice list, where a notice is read. */
    @Test
    fun studentReadsTheNewestNotice() {
        val s = start("stu1001")
        val detail = s.open("初一(1)班")
        val tip = detail.findViewById<View>(R.id.class_detail_newest_notice_tip)
        idleUntil { tip.visibility == View.VISIBLE }
        assertEquals("开学通知", detail.findViewById<TextView>(R.id.class_notice_widget_newest_notice_tip_content).text.toString())
        tap(tip)

        val notices = s.next(FragmentContainerActivity::class.java)
        val list = notices.findViewById<RecyclerView>(R.id.notice_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        tap(idleFor { list.findViewHolderForAdapterPosition(0) }.itemView.findViewById<View>(R.id.ll_item))
        idleUntil { s.server.state().find("classes", "id", 301).getAsJsonArray("notices")[0].asJsonObject.has("readBy") }
    }

    /** On opening the main screen, a student's unread notices pop up; "I know" marks the last one read. */
    @Test
    fun studentReadsTheStartUpNotice() {
        val s = start("stu1001")
        val popup = idleFor { ShadowDialog.getLatestDialog() as? NoticeDialog }
        assertEquals("开学通知", popup.findViewById<TextView>(R.id.notice_dialog_title).text.toString())
        tap(popup.findViewById<View>(R.id.notice_dialog_bottom_bar_i_known))
        idleUntil { s.server.state().find("classes", "id", 301).getAsJsonArray("notices")[0].asJsonObject.has("readBy") }
        assertTrue(!popup.isShowing)
    }

    /** The Q&A tab of "初一(1)班" with its questions listed; a teacher's tab is switched from its first load (the questions waiting for an answer: none) to all. */
    private fun questions(s: ClassScreens): ListView {
        val qa = s.tab(s.open("初一(1)班"), R.id.indicate_item_tutor, QaListFragment::class.java).requireView()
        if (s.login.startsWith("tea")) {
            idleUntil { qa.findViewById<StateLayout>(R.id.sl_error).isEmpty }
            tap(qa.findViewById<View>(R.id.tv_all_qa))
        }
        return listed(qa)
    }

    /** A teacher's search of the class's Q&A tab finds no such question; cleared, the list is back and the search is kept as history, and a question is hidden (from the students) from its row's sheet. */
    @Test
    fun teacherSearchesAndHidesAQuestion() {
        val s = start("tea2001")
        val list = questions(s)
        val rows = rowsOf(list)
        val search = list.rootView.findViewById<EditText>(R.id.et_search)
        tap(search)
        search.setText("绝对值")
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        idleUntil { rows.count == 0 }
        tap(list.rootView.findViewById<View>(R.id.iv_search_del))
        idleUntil { rows.count > 0 }
        // The search box, tapped again, offers the search as history; cancel closes the search.
        tap(search)
        val history = list.rootView.findViewById<RecyclerView>(R.id.rv_search).adapter!!
        idleUntil { history.itemCount == 1 }
        tap(list.rootView.findViewById<View>(R.id.tv_cancel))
        tap(firstRow(list).findViewById<View>(R.id.more_image))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_single_delete))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok))
        idleUntil { s.server.state().find("questions", "id", 1101).get("hidden").asBoolean }
    }

    /** The teacher's filter of follow-up questions leaves out the class's question, which has none; unchecked, it is back. */
    @Test
    fun teacherShowsOnlyFollowUps() {
        val s = start("tea2001")
        val list = questions(s)
        val followUps = list.rootView.findViewById<android.widget.CheckBox>(R.id.cb_only_follow_up)
        tap(followUps)
        idleUntil { rowsOf(list).count == 0 }
        tap(followUps)
        idleUntil { rowsOf(list).count == 1 }
    }

    /** A question that a teacher is answering (he holds its lock) shows so on the student's row. */
    @Test
    fun studentSeesTheQuestionBeingAnswered() {
        val s = start("stu1001")
        s.server.state().find("questions", "id", 1101).addProperty("lockBy", 2001)
        val row = firstRow(questions(s))
        assertEquals("陈老师", row.findViewById<TextView>(R.id.answer_name).text.toString())
        assertEquals(s.app.getString(R.string.teacher_somebody_replying), row.findViewById<TextView>(R.id.status).text.toString())
    }

    /** With course questions on (the organisation's setting), a teacher makes a short question a long one from its row's sheet; the row's tag follows. */
    @Test
    fun teacherChangesAQuestionsAskType() {
        val s = courseQuestionsOn("tea2001")
        val list = questions(s)
        tap(firstRow(list).findViewById<View>(R.id.more_image))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_single_update_ask_type))
        val types = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.select_list)
        tap(shownRow(types, 1))
        idleUntil { s.server.state().find("questions", "id", 1101).get("askType").asInt == 2 }
        idleUntil { firstRow(list).findViewById<View>(R.id.tag_long).visibility == View.VISIBLE }
    }

    /** Taps the class detail's ask button of "初一(1)班" (it shows on the Q&A tab). */
    private fun tapAsk(s: ClassScreens) {
        val detail = s.open("初一(1)班")
        s.tab(detail, R.id.indicate_item_tutor, QaListFragment::class.java)
        tap(detail.findViewById<View>(R.id.tv_qa))
    }

    /** Asks [title] from the class detail's ask button: the ask screen, once its next is tapped. */
    private fun ask(s: ClassScreens, title: String): SAskActivity {
        tapAsk(s)
        val ask = s.next(SAskActivity::class.java)
        ask.findViewById<EditText>(R.id.et_title).setText(title)
        tap(ask.findViewById<View>(R.id.tv_next))
        return ask
    }

    /** A student asks from the class's Q&A tab: a title, then the recording page. */
    @Test
    fun studentAsksAQuestion() {
        val ask = ask(start("stu1001"), "绝对值怎么算？")
        idleUntil { ask.isFinishing }
        assertTrue(shadowOf(ask).nextStartedActivity.toUri(0).contains("recorder"))
    }

    /** Tapping the Q&A tab again, while it is shown, keeps the student's ask button. */
    @Test
    fun studentAsksAfterTappingTheQaTabAgain() {
        val s = start("stu1001")
        val detail = s.open("初一(1)班")
        s.tab(detail, R.id.indicate_item_tutor, QaListFragment::class.java)
        s.tab(detail, R.id.indicate_item_tutor, QaListFragment::class.java)
        tap(detail.findViewById<View>(R.id.tv_qa))
        s.next(SAskActivity::class.java)
    }

    /** Asking is refused, with no recording page, once today's questions of the class are used up. */
    @Test
    fun studentAskBeyondTheQuotaIsRefused() {
        val s = start("stu1001")
        s.server.state().find("classes", "id", 301).addProperty("questionPerDay", 0)
        val ask = ask(s, "再问一个")
        idleFor { ShadowDialog.getLatestDialog() as? SimplealertDialog }
        assertTrue(!ask.isFinishing && shadowOf(ask).nextStartedActivity == null)
    }

    /** A teacher hands out the class's invitation from the students tab: copy, save the image to the gallery, switch it off. */
    @Test
    fun teacherHandsOutTheInvitation() {
        val s = start("tea2001")
        tap(s.students(s.open("初一(1)班"), 3).rootView.findViewById<View>(R.id.invite_widget))
        val sheet = idleFor { ShadowDialog.getLatestDialog()?.takeIf { it.findViewById<View>(R.id.add_student_invite_code) != null } }
        assertEquals("A1B2C3", sheet.findViewById<TextView>(R.id.add_student_invite_code).text.toString())

        tap(sheet.findViewById<View>(R.id.add_student_invite_copy))
        val clip = (s.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.contains("初一(1)班") && clip.contains("A1B2C3"))
        tap(sheet.findViewById<View>(R.id.add_student_invite_save))
        assertTrue(shadowOf(s.app.contentResolver).insertStatements.any { it.uri.toString().contains("images") })

        switchOn(sheet.findViewById(R.id.add_student_invite_switch))
        idleUntil { s.server.state().find("classes", "id", 301).get("isCanJoin").asInt == 0 }
    }

    /** Taps the invitation's switch as a user does. */
    private fun switchOn(toggle: android.widget.Switch) {
        toggle.isPressed = true
        tap(toggle)
    }

    /** With course questions on (the organisation's setting), a student asks about a course of the class to one of its teachers. */
    @Test
    fun studentAsksAboutACourse() {
        val s = courseQuestionsOn("stu1001")
        tapAsk(s)
        val ask = s.next(SAskWithCourseActivity::class.java)
        askAboutTheFirstCourse { ask.findViewById(it) }
        idleUntil { ask.isFinishing }
        assertAskedToTheTeacher(shadowOf(ask).nextStartedActivity)
    }

    /** The same from the Q&A list's own ask button, in its dialog. */
    @Test
    fun studentAsksAboutACourseInTheDialog() {
        val s = courseQuestionsOn("stu1001")
        tap(s.tab(s.open("初一(1)班"), R.id.indicate_item_tutor, QaListFragment::class.java).requireView().findViewById<View>(R.id.ll_ask_qa))
        val dialog = ShadowDialog.getLatestDialog()
        askAboutTheFirstCourse { dialog.findViewById(it) }
        idleUntil { !dialog.isShowing }
        assertAskedToTheTeacher(shadowOf(s.app).nextStartedActivity)
    }

    private fun courseQuestionsOn(login: String): ClassScreens = start(login).also {
        OrgSettingUtil.instance.setOrgSettingResp(Gson().fromJson("""{"group":1,"_content":${1 shl 30}}""", OrgSettingResp::class.java))
    }

    /** Fills the ask form whose views [find] finds: a title, the class's first course and its first teacher; then next. */
    private fun askAboutTheFirstCourse(find: (Int) -> View) {
        (find(R.id.et_title) as EditText).setText("数轴怎么画？")
        for (picker in listOf(R.id.tv_course, R.id.tv_teacher)) {
            // The picker lists the class's courses once they are loaded; until then its dialog is empty and closed again.
            val list = idleFor {
                tap(find(picker))
                val dialog = ShadowDialog.getLatestDialog()
                dialog.findViewById<ListView>(R.id.select_list).takeIf { (it.adapter?.count ?: 0) > 0 } ?: null.also { dialog.dismiss() }
            }
            tap(shownRow(list, 0))
        }
        tap(find(R.id.tv_next))
    }

    private fun assertAskedToTheTeacher(recording: Intent) {
        val url = recording.getStringExtra("third_party_page_url")!!
        assertTrue(url, url.contains("recorder") && url.contains("extra_teacher_id=2001") && url.contains("extra_ask_course_id="))
    }

    /**
     * Adds a student to "数学兴趣班" from its students tab (a phone's add button offers the search
     * first): searched by phone number, the one student found is picked already, added; returns the
     * grid once it lists the student.
     */
    private fun addStudent(s: ClassScreens): GridView {
        val grid = s.students(s.open("数学兴趣班"), 1)
        tap(grid.rootView.findViewById<View>(R.id.add_student))
        if (!s.pad) tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.add_student_search))
        val form = ShadowDialog.getLatestDialog()
        form.findViewById<EditText>(R.id.add_student_keyword).setText("13800000002")
        tap(form.findViewById<View>(R.id.add_student_search))
        val found = form.findViewById<ListView>(R.id.add_student_list)
        idleUntil { (found.adapter?.count ?: 0) > 0 }
        assertEquals("李小红", shownRow(found, 0).findViewById<TextView>(R.id.add_student_name).text.toString())
        tap(form.findViewById<View>(R.id.add_student_confirm))
        idleUntil { grid.adapter.count == 2 }
        return grid
    }

    /** A teacher adds a student to the class from the students tab: search by phone number, add. */
    @Test
    fun teacherAddsAStudent() {
        val s = start("tea2001")
        addStudent(s)
        assertEquals(2, s.server.state().find("classes", "id", 302).getAsJsonArray("studentIds").size())
    }

    /** On the pad a teacher adds a student in the add dialog of the class's students; the invitation shows in a popup, where it is switched on. */
    @Test
    fun padTeacherAddsAndInvitesStudents() {
        val s = start("tea2001", pad = true)
        tap(addStudent(s).rootView.findViewById<View>(R.id.invite_widget))
        val popup = idleFor { shadowOf(s.app).latestPopupWindow?.contentView?.takeIf { it.findViewById<View>(R.id.add_student_invite_code) != null } }
        // it offers no close that does nothing
        assertEquals(null, popup.findViewById<View>(R.id.add_student_close))
        switchOn(popup.findViewById(R.id.add_student_invite_switch))
        idleUntil { s.server.state().find("classes", "id", 302).get("isCanJoin").asInt == 1 }
    }

    /** On the pad a question opens beside the list; the asker rates the answer in the rating dialog. */
    @Test
    fun padStudentRatesAnAnswer() {
        val s = start("stu1001", pad = true)
        val list = questions(s)
        tap(firstRow(list))
        val thread = s.shown(s.main.get(), PadQaDetailFragment::class.java)
        val entries = thread.requireView().findViewById<ListView>(R.id.lv_qa_detail)
        tap(shownRow(entries, 0).findViewById<View>(R.id.praise))

        val rate = ShadowDialog.getLatestDialog()
        idleUntil { rate.findViewById<TextView>(R.id.evaluate_layout_evaluate_qa_teacher_name).text.contains("陈老师") }
        rate.findViewById<RatingBar>(R.id.evaluate_layout_evaluate_qa_rating_bar).rating = 5f
        tap(rate.findViewById<View>(R.id.evaluate_layout_evaluate_qa_commit_button))
        idleUntil { s.server.state().find("questions", "id", 1101).has("evaluations") }
        assertEquals(5, s.server.state().find("questions", "id", 1101).getAsJsonObject("evaluations").getAsJsonObject("2001").get("score").asInt)
    }

    /** A student's Q&A tab lists the class's questions; a question opens on its answers, and the asker rates the teacher's answer from there: score and comment are saved. */
    @Test
    fun studentReadsAndRatesAnAnswer() {
        val s = start("stu1001")
        val list = questions(s)
        tap(firstRow(list))
        val thread = s.next(PhoneQaDetailActivity::class.java)
        assertEquals("负数乘负数为什么是正数？", thread.findViewById<TextView>(R.id.tv_qa_topic).text.toString())
        val entries = thread.findViewById<ListView>(R.id.lv_qa_detail)
        tap(shownRow(entries, 0).findViewById<View>(R.id.praise))

        val rate = s.next(FragmentContainerActivity::class.java)
        val name = rate.findViewById<TextView>(R.id.evaluate_layout_evaluate_qa_teacher_name)
        idleUntil { name.text.contains("陈老师") }
        rate.findViewById<RatingBar>(R.id.evaluate_layout_evaluate_qa_rating_bar).rating = 4f
        rate.findViewById<QaCommentView>(R.id.evaluate_layout_evaluate_qa_comment_view).setText("讲得很清楚")
        tap(rate.findViewById<View>(R.id.evaluate_layout_evaluate_qa_commit_button))
        idleUntil { s.server.state().find("questions", "id", 1101).has("evaluations") }
        val rating = s.server.state().find("questions", "id", 1101).getAsJsonObject("evaluations").getAsJsonObject("2001")
        assertEquals(4, rating.get("score").asInt)
        assertEquals("讲得很清楚", rating.get("comment").asString)
    }

    /** The pad's tutor section shows the Q&A page, told that the app is in front; a back press goes to the page first. */
    @Test
    fun padTutorPage() {
        val s = start("stu1001", pad = true)
        s.main.get().selectSection(MainActivity.SECTION_TUTOR)
        val tutor = s.shown(s.main.get(), TutorFragmentPadS::class.java)
        val page = shadowOf(webViewIn(tutor.requireView()))
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("/qa"))
        assertTrue(page.lastEvaluatedJavascript, page.lastEvaluatedJavascript.contains("applicationEnterForeground"))
        assertTrue(tutor.onBackPressed())
        assertTrue(page.lastEvaluatedJavascript.contains("nativeBack"))
    }
}
