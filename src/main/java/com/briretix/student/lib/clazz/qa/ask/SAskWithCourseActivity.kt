/*
 * Screen where a student starts a question in a class group. The student types a title, picks an
 * ask type and, when the group has course data, a course and then a teacher from that course. On
 * creation it reads the group from the intent, then fires two lifecycle-bound requests: one for
 * the group's course and teacher tree, one for the group's quota info. A single picker dialog
 * serves all three choices and reports back through handleSelectedCallback, which updates the
 * selection and re-evaluates the Next button. Pressing Next checks the quota with the server first
 * and opens the recording page only when no limit is exceeded.
 */
package com.briretix.student.lib.clazz.qa.ask

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupInfoReq
import cn.briretix.yxt.http.ask.CheckQaNumReq
import cn.briretix.yxt.http.ask.GroupCourseTeacherReq
import cn.briretix.yxt.http.ask.GroupCourseTeacherResp
import cn.briretix.yxt.http.ask.TeacherCourseEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.Serializable

class SAskWithCourseActivity : BaseWebViewActivity(), View.OnClickListener {

    private val TAG = SAskWithCourseActivity::class.java.canonicalName
    private lateinit var mEtTitle: EditText
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var mTvTitleCount: TextView
    private lateinit var mTvHint: TextView
    private lateinit var mTvCourse: TextView
    private lateinit var mTvTeacher: TextView
    private lateinit var mTvAskType: TextView
    private lateinit var mTvNext: TextView
    private lateinit var selectCourseTeacherDialog: SelectCourseTeacherDialog
    private lateinit var mIvBack: View
    private lateinit var groupEntity: TeacherGroupEntity
    /**
     * Selected course, null until the student picks one; it is never reset once set.
     */
    private var courseEntity: cn.briretix.yxt.http.ask.TeacherCourseEntity? = null
    /**
     * Raw server tree of courses with their teachers. Its emptiness decides whether a course and
     * teacher are required for Next and which extras toNext sends. It starts empty, so before the
     * response arrives Next needs only a title.
     */
    private var courseTeacherList:MutableList<GroupCourseTeacherResp.CourseRespEntity> = mutableListOf<GroupCourseTeacherResp.CourseRespEntity>()
    /**
     * Flattened id and name pairs of courseTeacherList, fed to the course picker.
     */
    private val courseList: MutableList<cn.briretix.yxt.http.ask.TeacherCourseEntity> = mutableListOf<cn.briretix.yxt.http.ask.TeacherCourseEntity>()
    /**
     * Rebuilt every time the teacher picker opens, from the teachers of the currently selected
     * course.
     */
    private val teacherList: MutableList<cn.briretix.yxt.http.ask.TeacherCourseEntity> = mutableListOf<cn.briretix.yxt.http.ask.TeacherCourseEntity>()
    private lateinit var mLlTeacher: ViewGroup
    private lateinit var mLlCourse: ViewGroup
    /**
     * Reset to null whenever a different course is chosen, so a selected teacher always belongs to
     * the selected course.
     */
    private var teacherEntity: cn.briretix.yxt.http.ask.TeacherCourseEntity? = null

    // 提问类型
    private lateinit var askTypeList: List<cn.briretix.yxt.http.ask.TeacherCourseEntity>
    /**
     * Selections are compared by id, not by object identity, so the default instance below matches
     * askTypeList's first entry.
     */
    private lateinit var selectedAskTypeEntity: cn.briretix.yxt.http.ask.TeacherCourseEntity


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ask_with_course)

        // 初始化提问类型
        askTypeList = listOf(
            cn.briretix.yxt.http.ask.TeacherCourseEntity(1, getString(R.string.ask_type_short)),
            cn.briretix.yxt.http.ask.TeacherCourseEntity(2, getString(R.string.ask_type_long))
        )
        // Must be set before initView, which reads its name for the ask type label.
        selectedAskTypeEntity = cn.briretix.yxt.http.ask.TeacherCourseEntity(1, getString(R.string.ask_type_short)) // 默认选择第一个
        loadingDialog = CustomProgressDialog.getMyDialog(this, "", true)
        // Views must exist before initData and getGroupInfo, because their callbacks write to
        // mLlCourse, mLlTeacher and mTvHint.
        initView()

        // From API 33 the typed getSerializableExtra is used. On older versions the untyped result
        // is cast with as?, so a value of the wrong type becomes null.
        val entity = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("class_message", TeacherGroupEntity::class.java)
        } else {
            intent.getSerializableExtra("class_message") as? TeacherGroupEntity
        }
        // Every request needs the group id, so a missing group ends the screen with an exception
        // instead of continuing.
        groupEntity = entity
            ?: throw IllegalStateException("TeacherGroupEntity is required but not found in intent")


        initData()
        getGroupInfo()
    }

    /**
     * Loads the course and teacher tree for the group. An empty list or a failed request hides
     * both selection rows. In either case courseTeacherList stays empty, so renderNextBtnState no
     * longer demands a course or teacher.
     */
    private fun initData() {
        RetrofitHelper.getService()
            .getGroupCourseTeacher(GroupCourseTeacherReq(groupEntity.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                courseTeacherList = it.courseList
                renderNextBtnState()
                if(courseTeacherList.isEmpty()){
                    mLlCourse.visibility = View.GONE
                    mLlTeacher.visibility = View.GONE
                }else{
                    courseList.clear()
                    // Only id and name are copied; the teachers stay in courseTeacherList and are
                    // looked up by course id when the teacher picker opens.
                    it.courseList.forEach { data-> courseList.add(cn.briretix.yxt.http.ask.TeacherCourseEntity(data.id, data.name)) }
                }
            }, {
                mLlCourse.visibility = View.GONE
                mLlTeacher.visibility = View.GONE
            })
    }

    fun initView() {
        mEtTitle = findViewById(R.id.et_title)
        // The watcher is added before mTvTitleCount is assigned. This works because
        // afterTextChanged only runs on later edits, by which time initView has finished.
        mEtTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The character count fills the format string; for example, a typed "abc" passes
                // "3".
                mTvTitleCount.text = String.format(getString(R.string.ask_title_count), s?.toString()?.length.toString())
                renderNextBtnState()
            }
        })
        mTvTitleCount = findViewById(R.id.tv_title_count)
        mTvHint = findViewById(R.id.tv_hint)
        mLlCourse = findViewById(R.id.ll_course)
        mTvCourse = findViewById(R.id.tv_course)
        mTvCourse.setOnClickListener(this)
        mLlTeacher = findViewById(R.id.ll_teacher)
        mTvTeacher = findViewById(R.id.tv_teacher)
        mTvTeacher.setOnClickListener(this)

        // 初始化提问类型选择
        mTvAskType = findViewById(R.id.tv_ask_type)
        mTvAskType.text = selectedAskTypeEntity.name
        mTvAskType.setOnClickListener(this)

        mTvNext = findViewById(R.id.tv_next)
        mTvNext.setOnClickListener(this)

        // One dialog instance is reused for course, teacher and ask type; every pick is routed to
        // handleSelectedCallback.
        selectCourseTeacherDialog = SelectCourseTeacherDialog(
            this,
            R.style.MyDialogStyle,
            object : SelectCourseTeacherDialog.Callback {
                override fun onSelected(
                    type: SelectCourseTeacherDialogType,
                    entity: cn.briretix.yxt.http.ask.TeacherCourseEntity?
                ) {
                    handleSelectedCallback(type, entity)
                }
            }
        )
        mIvBack = findViewById(R.id.iv_back)
        mIvBack.setOnClickListener(this)

    }

    /**
     * A null entity leaves all selections unchanged and skips the button refresh.
     */
    fun handleSelectedCallback(
        type: SelectCourseTeacherDialogType,
        entity: cn.briretix.yxt.http.ask.TeacherCourseEntity?
    ) {
        if (entity == null) return
        when (type) {
            SelectCourseTeacherDialogType.COURSE -> {
                // Picking a different course clears the teacher and restores the prompt text;
                // picking the same course again keeps the current teacher.
                if (courseEntity == null || courseEntity!!.id != entity.id) {
                    courseEntity = entity
                    mTvCourse.text = entity.name
                    teacherEntity = null
                    mTvTeacher.text = getString(R.string.select_tip)
                }
                // The teacher label colour is reset on every course pick, even when the course did
                // not change.
                mTvTeacher.setTextColor(getColor(R.color.subtextColor))
            }
            SelectCourseTeacherDialogType.TEACHER -> {
                if (teacherEntity == null || teacherEntity!!.id != entity.id) {
                    teacherEntity = entity
                    mTvTeacher.text = entity.name
                }
            }
            SelectCourseTeacherDialogType.ASKTYPE -> {
                if (selectedAskTypeEntity.id != entity.id) {
                    selectedAskTypeEntity = entity
                    mTvAskType.text = entity.name
                }
            }
            else -> {}
        }
        // Every accepted pick can change whether Next is allowed, so the state is recomputed here.
        renderNextBtnState()
    }

    /**
     * A non-empty title is always required; course and teacher are required only when the group
     * has course data. For example, with title "Hi", a course chosen and no teacher, Next stays
     * disabled.
     */
    fun renderNextBtnState() {
        var enable = mEtTitle.text.isNotEmpty()
        // 只有在有课程教师数据时，才校验课程教师选择
        if (courseTeacherList.isNotEmpty()) {
            enable = enable && (courseEntity != null && teacherEntity!=null)
        }

        mTvNext.isEnabled = enable
    }


    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.iv_back -> finish()
            R.id.tv_course -> {
                selectCourseTeacherDialog.show(
                    SelectCourseTeacherDialogType.COURSE,
                    courseList,
                    courseEntity
                )
            }
            R.id.tv_teacher -> {
                // The teacher picker does not open until a course is chosen.
                val course = courseEntity ?: return
                teacherList.clear()
                // Takes the first course entry whose id matches the selection and copies its
                // teachers. If no entry matches, the picker opens with an empty list.
                courseTeacherList.filter { it.id == course.id }
                    .getOrNull(0)
                    ?.let { it-> teacherList.addAll(it.teachers) }
                selectCourseTeacherDialog.show(
                    SelectCourseTeacherDialogType.TEACHER,
                    teacherList,
                    teacherEntity
                )
            }
            R.id.tv_ask_type -> {
                selectCourseTeacherDialog.show(
                    SelectCourseTeacherDialogType.ASKTYPE,
                    askTypeList,
                    selectedAskTypeEntity
                )
            }
            R.id.tv_next -> {
                toNext()
            }
        }
    }

    /**
     * Checks the question quota for this group and ask type before leaving. The loading dialog is
     * dismissed on both success and error.
     */
    private fun toNext() {
        loadingDialog.show()
        RetrofitHelper.getService().checkQaNum(CheckQaNumReq(groupEntity.id, selectedAskTypeEntity.id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    loadingDialog.dismiss()
                    // Limits are checked in order: total, then week, then today. Only the first
                    // exceeded limit is shown, and the student stays on this screen.
                    if (it.hasExceedTotalQaLimit) {
                        val dialog = SimplealertDialog(this, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_class, R.string.commonui_ok)
                        dialog.show()
                    }else if (it.hasExceedWeekQaLimit){
                        val dialog = SimplealertDialog(this, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_week, R.string.commonui_ok)
                        dialog.show()
                    }else if (it.hasExceedTodayQaLimit){
                        val dialog = SimplealertDialog(this, R.string.dialog_default_title, R.string.dialog_content_exceed_quota_today, R.string.commonui_ok)
                        dialog.show()
                    }else {
                        val intent = Intent()
                        intent.putExtra("extra_group_id",  groupEntity.id)
                        intent.putExtra("extra_myid",  LoginRespUtil.getBriretixUserId())
                        intent.putExtra("extra_topic",  mEtTitle.text.toString())
                        intent.putExtra("extra_ask_type", selectedAskTypeEntity.id)
                        // Groups with course data send the chosen course and teacher ids; other
                        // groups send the group's own teacherId.
                        if (courseTeacherList.isNotEmpty()){
                            // The cast to Serializable? selects the putExtra overload that accepts
                            // a nullable value, since a nullable Int does not match the Int
                            // overload.
                            intent.putExtra("extra_ask_course_id",  courseEntity?.id as Serializable?)
                            intent.putExtra("extra_teacher_id", teacherEntity?.id as Serializable?)
                        }else{
                            intent.putExtra("extra_teacher_id", groupEntity.teacherId)
                        }
                        WebWrapperUtil.startP403Record(this, intent)
                        // This screen closes once the recording page has been started.
                        finish()
                    }
                }, {
                    // A failed check is only logged, and the student stays on this screen with
                    // Next still usable.
                    loadingDialog.dismiss()
                    YXTLog.e(TAG, it.message)
                })
    }

    /**
     * Requests info for a one-element id list and uses only the first result; an empty response
     * leaves the hint untouched.
     */
    fun getGroupInfo() {
        RetrofitHelper.getService().groupInfo(GroupInfoReq(mutableListOf(groupEntity.id)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe({
                    if (it.isNotEmpty()) {
                        setHintText(it[0])
                    }
                }, {
                    YXTLog.e(TAG, it.message)
                })
    }

    /**
     * Builds the quota hint with the counts in red. Example: weekly hint "W", 2 asked, 5 per week,
     * 7 left, total hint "T" gives "W2/5，T7", with "2" and "7" coloured.
     */
    fun setHintText(entity: TeacherGroupEntity) {
        val builder = SpannableStringBuilder()
        // A negative questionPerWeek skips the weekly part, so only the remaining total is shown.
        if (entity.questionPerWeek >= 0) {
            val weekHint = getString(R.string.questions_asked_this_week)
            builder.append(weekHint)
            val questionAskedThisWeek = entity.questionAskedThisWeek.toString()
            builder.append(questionAskedThisWeek)
            builder.append("/${entity.questionPerWeek}，")
            // The span starts at weekHint.length because the builder was empty before this block,
            // so the asked count sits right after the hint text.
            builder.setSpan(
                ForegroundColorSpan(getColor(R.color.color_alert_red)),
                weekHint.length,
                weekHint.length + questionAskedThisWeek.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        val totalQuestion = entity.leftQuestionTotal.toString()
        val totalHint = getString(R.string.total_remaining_questions)
        builder.append(totalHint)
        builder.append(totalQuestion)
        // The span covers the last totalQuestion.length characters, which is the remaining-total
        // number just appended, whether or not the weekly part came first.
        builder.setSpan(
            ForegroundColorSpan(getColor(R.color.color_alert_red)),
            builder.length - totalQuestion.length,
            builder.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        mTvHint.text = builder
    }
}
