/*
 * Asking a question in a dialog over the class's Q&A list, as SAskWithCourseActivity asks on a
 * screen of its own: the title, the ask type and, when the class has courses, a course and one of
 * its teachers. Next checks the class's quotas with the server and opens the recording page only
 * when none is used up.
 */
package com.briretix.student.lib.clazz.qa.ask

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.ask.CheckQaNumReq
import cn.briretix.yxt.http.ask.GroupCourseTeacherReq
import cn.briretix.yxt.http.ask.GroupCourseTeacherResp
import cn.briretix.yxt.http.ask.TeacherCourseEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Before Next is tapped, callers must use show(entity) rather than the plain show(), because
 * toNext reads the lateinit group that only show(entity) sets. The course list arrives later and
 * decides whether a course and a teacher are required.
 */
class SAskWithCourseDialog(context: Context, theme: Int) : Dialog(context, theme) {

    /**
     * Cleared on dismiss rather than disposed, because a disposed CompositeDisposable drops every
     * later add at once, and the dialog can be shown again and start new requests.
     */
    private val disposables = CompositeDisposable()
    private lateinit var group: TeacherGroupEntity
    /**
     * Stays empty until the course request answers, and stays empty if it fails. Empty means no
     * course or teacher is asked for and the group's own teacherId is sent instead.
     */
    private var courses: List<GroupCourseTeacherResp.CourseRespEntity> = emptyList()
    /**
     * The ids 1 and 2 go to the server as askType.id, both in the quota check and in the recording
     * extras. The first entry is the default.
     */
    private val askTypes = listOf(
        TeacherCourseEntity(1, context.getString(R.string.ask_type_short)),
        TeacherCourseEntity(2, context.getString(R.string.ask_type_long))
    )
    private var askType = askTypes[0]
    private var course: TeacherCourseEntity? = null
    private var teacher: TeacherCourseEntity? = null
    private val title: EditText
    private val next: TextView

    /**
     * One picker serves all three lists, and the callback tells them apart by type. A null entity
     * is ignored, so nothing changes.
     */
    private val picker = SelectCourseTeacherDialog(context, theme, object : SelectCourseTeacherDialog.Callback {
        override fun onSelected(type: SelectCourseTeacherDialogType, entity: TeacherCourseEntity?) {
            entity ?: return
            when (type) {
                // Picking the course already chosen keeps its teacher. Any other course clears the
                // teacher and puts the prompt back, since the teacher list belongs to the course.
                SelectCourseTeacherDialogType.COURSE -> if (course?.id != entity.id) {
                    course = entity
                    teacher = null
                    findViewById<TextView>(R.id.tv_course).text = entity.name
                    findViewById<TextView>(R.id.tv_teacher).setText(R.string.select_tip)
                }
                SelectCourseTeacherDialogType.TEACHER -> {
                    teacher = entity
                    findViewById<TextView>(R.id.tv_teacher).text = entity.name
                }
                SelectCourseTeacherDialogType.ASKTYPE -> {
                    askType = entity
                    findViewById<TextView>(R.id.tv_ask_type).text = entity.name
                }
            }
            // Each pick can change whether Next is allowed, so the button is re-evaluated after
            // every one.
            renderNext()
        }
    })

    init {
        setContentView(R.layout.activity_ask_with_course)
        title = findViewById(R.id.et_title)
        next = findViewById(R.id.tv_next)
        val count = findViewById<TextView>(R.id.tv_title_count)
        title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The title's length fills the format string's argument; for example, a
                // 12-character title gives "12".
                count.text = context.getString(R.string.ask_title_count, (s?.length ?: 0).toString())
                renderNext()
            }
        })
        findViewById<TextView>(R.id.tv_ask_type).text = askType.name
        findViewById<View>(R.id.tv_ask_type).setOnClickListener { picker.show(SelectCourseTeacherDialogType.ASKTYPE, askTypes, askType) }
        findViewById<View>(R.id.tv_course).setOnClickListener {
            // Courses are mapped to TeacherCourseEntity(id, name) so the picker can mark the
            // current one by id.
            picker.show(SelectCourseTeacherDialogType.COURSE, courses.map { TeacherCourseEntity(it.id, it.name) }, course)
        }
        findViewById<View>(R.id.tv_teacher).setOnClickListener {
            // Tapping the teacher row does nothing until a course is chosen. The list shown is
            // that course's teachers, or an empty list if the course is no longer among the loaded
            // courses.
            val chosen = course ?: return@setOnClickListener
            picker.show(SelectCourseTeacherDialogType.TEACHER, courses.firstOrNull { it.id == chosen.id }?.teachers.orEmpty(), teacher)
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { dismiss() }
        next.setOnClickListener { toNext() }
        // Dropping pending requests here stops a late course or quota answer from touching a
        // dialog that is already closed.
        setOnDismissListener { disposables.clear() }
    }

    /**
     * The group is stored before renderNext and before the dialog appears, so toNext always finds
     * it. Courses are fetched on every show. A failed fetch counts as no courses, which hides both
     * rows, and then a title alone enables Next.
     */
    fun show(entity: TeacherGroupEntity) {
        group = entity
        renderNext()
        show()
        disposables.add(RetrofitHelper.getService().getGroupCourseTeacher(GroupCourseTeacherReq(entity.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showCourses(it.courseList) }, { showCourses(emptyList()) }))
    }

    private fun showCourses(list: List<GroupCourseTeacherResp.CourseRespEntity>) {
        courses = list
        // The course row and the teacher row are shown or hidden together.
        val visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ll_course).visibility = visibility
        findViewById<View>(R.id.ll_teacher).visibility = visibility
        renderNext()
    }

    /** A title is needed, and a course and teacher when the class has courses. */
    private fun renderNext() {
        // For example, with a title of "abc" and the class having courses, choosing a course but
        // no teacher leaves Next disabled. With no courses, "abc" alone enables it.
        next.isEnabled = title.text.isNotEmpty() && (courses.isEmpty() || (course != null && teacher != null))
    }

    private fun toNext() {
        // The server checks the quota for this group and ask type before anything opens.
        disposables.add(RetrofitHelper.getService().checkQaNum(CheckQaNumReq(group.id, askType.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The limits are checked in this order: class total, then week, then today. Only
                // the first one exceeded picks the message, and 0 means none is used up, because
                // Android resource ids are never 0.
                val used = when {
                    it.hasExceedTotalQaLimit -> R.string.dialog_content_exceed_quota_class
                    it.hasExceedWeekQaLimit -> R.string.dialog_content_exceed_quota_week
                    it.hasExceedTodayQaLimit -> R.string.dialog_content_exceed_quota_today
                    else -> 0
                }
                // When a quota is used up, only the alert appears; the ask dialog stays open with
                // its fields.
                if (used != 0) {
                    SimplealertDialog(context, R.string.dialog_default_title, used, R.string.commonui_ok).show()
                    return@subscribe
                }
                val intent = Intent()
                    .putExtra("extra_group_id", group.id)
                    .putExtra("extra_myid", LoginRespUtil.getBriretixUserId())
                    .putExtra("extra_topic", title.text.toString())
                    .putExtra("extra_ask_type", askType.id)
                // With courses, the chosen course and teacher ids are sent. Without courses, no
                // course id goes and the group's teacherId stands in as the teacher.
                if (courses.isNotEmpty()) {
                    intent.putExtra("extra_ask_course_id", course?.id).putExtra("extra_teacher_id", teacher?.id)
                } else {
                    intent.putExtra("extra_teacher_id", group.teacherId)
                }
                WebWrapperUtil.startP403Record(context, intent)
                // Dismissing also clears the disposables, which include this subscription; it has
                // already delivered its result.
                dismiss()
            }, { ToastUtil.showShort(context, R.string.dialog_content_network_err) }))
    }
}
