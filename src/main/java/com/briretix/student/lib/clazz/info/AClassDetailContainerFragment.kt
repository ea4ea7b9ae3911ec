/*
 * Drives a class detail screen: a header (title, alias, date range, student count, status badge),
 * a row of IndicateItem tabs that each swap one child fragment into R.id.rlContainer, an ask
 * button and two entry points to the class notices. The class entity comes from the arguments
 * under CLASS_MESSAGE, is refreshed through ClassGroupViewModel.groupInfo, and is passed to child
 * fragments through setBundle or factory arguments. currentFunction records which tab is loaded,
 * so tapping it again does not rebuild the child fragment. Broadcasts, a ClassAliasEvent and view
 * model LiveData feed changes back into entity and the header; onCreate registers the broadcast
 * receiver and EventBus listener, and onDestroy undoes both.
 */
package com.briretix.student.lib.clazz.info

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.briretix.yxt.base.activity.CommonWebFragment
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.util.MenuUtil
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.http.api.response.UnReadQaNumResp
import cn.briretix.yxt.http.bean.MsgEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.LanguageUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.exam.AExamListFragment
import com.briretix.student.lib.clazz.list.view.OnMasterListener
import com.briretix.student.lib.clazz.list.view.TeacherClassOperationDialog
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.notice.detail.NoticeDetailFragment
import com.briretix.student.lib.clazz.notice.list.NoticeListFragment
import com.briretix.student.lib.clazz.notice.tip.GetGroupNoticeOneViewModel
import com.briretix.student.lib.clazz.notice.tip.NewestNoticeTip
import com.briretix.student.lib.clazz.qa.QaViewModel
import com.briretix.student.lib.clazz.qa.ask.SAskActivity
import com.briretix.student.lib.clazz.qa.ask.SAskWithCourseActivity
import com.briretix.student.lib.clazz.qa.list.QaListFragment
import com.briretix.student.lib.clazz.settings.ClassOperateDialog
import com.briretix.student.lib.clazz.settings.SettingClassAliasDialog
import com.briretix.student.lib.clazz.student.TStudentInClassListFragment
import com.briretix.student.lib.clazz.student.invite.ClassNotStartDialog
import com.briretix.student.lib.clazz.util.ClassUtil
import com.briretix.student.lib.course.list.CourseInClassFragment
import com.briretix.student.lib.course.vm.CourseTaskViewModel
import com.briretix.student.lib.model.event.ClassAliasEvent
import com.briretix.student.lib.msg.MsgType
import com.briretix.student.lib.msg.main.OnJumpListener
import com.briretix.util.TimeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AClassDetailContainerFragment : BaseWebViewFragment(), View.OnClickListener {
    /**
     * Argument key for the serialized TeacherGroupEntity. This fragment reads it in init, writes
     * it into child fragment bundles in setBundle, and puts it as the extra for the ask activity.
     */
    val CLASS_MESSAGE = "class_message"
    private val TUTOR_LABEL = "tutor_label"
    private val TEST_LABEL = "test_label"

    private lateinit var tvClassTitle: TextView
    private var ivMore: ImageView? = null
    private var mClassAlias: TextView? = null
    private var ivFlag: ImageView? = null
    private var back: ImageView? = null
    /**
     * Created and registered in initBroadcast from onCreate and unregistered in onDestroy, so it
     * is live for the whole fragment lifetime and not only while the view exists.
     */
    var receiver: BroadcastReceiver? = null

    private lateinit var mIndicateStudent: IndicateItem
    private lateinit var mIndicateCourse: IndicateItem
    private lateinit var mIndicateTest: IndicateItem
    private lateinit var mIndicateTutor: IndicateItem
    private lateinit var mIndicateMistake: IndicateItem

    private var classQuestionFragment: QaListFragment? = null
    private var studentListClassFragment: TStudentInClassListFragment? = null
    private var mCourseInClassFragment: Fragment? = null
    private var examListFragment: AExamListFragment? = null

    private var entity: TeacherGroupEntity? = null
    private var mSearchKey: String? = null
    private lateinit var mNewestNoticeTip: NewestNoticeTip
    private var mAskButton: TextView? = null

    val mQaModel by lazy { QaViewModel() }
    val mClassModel by lazy { ClassGroupViewModel() }
    private val mCourseTaskViewModel by lazy { CourseTaskViewModel() }

    /**
     * Taken from the parent fragment in onAttach. When the parent does not implement
     * OnMasterListener it stays null, and the pad notice sub-pages are silently not shown.
     */
    private var mOnMasterListener: OnMasterListener? = null

    /**
     * Holds one of the FUNCTION_* ids of the tab in the container, or 0 before any tab has been
     * opened. Each to* method compares against it before it replaces the child fragment.
     */
    private var currentFunction: Int = 0

    private var mSlLayout: StateLayout? = null

    private var mSettingAliasDialog: SettingClassAliasDialog? = null

    private var mTvGroupNum: TextView? = null
    /**
     * Time of the last refresh triggered by a broadcast. It starts at 0, so the first refresh
     * broadcast always passes the interval check. onResume calls loadData without updating it.
     */
    private var mCurRequestTime = 0L
    private val TIME_REQUEST_INTERVAL = 60 * 1000 //1分钟

    private var mTvExpire: TextView? = null

    override fun getName(): String {
        return "提问"
    }

    /**
     * Builds the receiver before registering it, because registerReceiver needs the instance.
     * Every branch of onReceive reads entity when it runs, so it sees whatever the latest
     * groupInfo result or event has stored.
     */
    private fun initBroadcast() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action

                // A group update and a student removal both re-fetch the group from the server.
                // The result arrives through the groupInfo observer set up in onViewCreated.
                if ("group update" == action) {
                    entity?.let {
                        mClassModel.getGroupInfo(it.getId())
                    }
                } else if (GUIDE_NEXT == action) {
                } else if ("refresh_exam_list" == action ||
                    "refresh_teacher_qa" == action ||
                    "refresh" == action ||
                    "hide_qa" == action
                ) {
                    // Throttles several refresh actions into at most one loadData per
                    // TIME_REQUEST_INTERVAL. For example, with a request at t=0 ms, a "refresh" at
                    // 30000 ms is dropped and one at 61000 ms reloads and moves the mark to 61000.
                    val now = System.currentTimeMillis()
                    if (now - mCurRequestTime > TIME_REQUEST_INTERVAL) {
                        loadData()
                        mCurRequestTime = System.currentTimeMillis()

                        YXTLog.i(
                            TAG,
                            "Delay 1 minute to initiate a request."
                        )
                    }
                } else if ("remove student" == action) {
                    entity?.let {
                        mClassModel.getGroupInfo(it.getId())
                    }
                } else if ("group del" == action) {
                    // On a pad this fragment sits beside a list inside a shared screen, so only on
                    // a phone is the hosting activity closed when the group is deleted.
                    if (!isPad()) {
                        activity?.finish()
                    }
                } else if ("action_hold_class_top" == action) {
                    // From API 33 the typed getSerializableExtra overload is used. Older versions
                    // use the untyped call with a safe cast, so a wrong type becomes null and is
                    // ignored.
                    val dataTop: TeacherGroupEntity? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra("data_top", TeacherGroupEntity::class.java)
                    } else {
                        intent.getSerializableExtra("data_top") as? TeacherGroupEntity
                    }

                    dataTop?.let {
                        val top = it.getIsTop()
                        entity?.setIsTop(top)
                    }
                }
            }
        }
        // Only the actions handled in onReceive change state. Any other registered action falls
        // through every branch and does nothing.
        val intentFilter = IntentFilter()
        intentFilter.addAction("group del")
        intentFilter.addAction("group update")
        intentFilter.addAction("group add")
        intentFilter.addAction("get_group_by_teacher")
        intentFilter.addAction("group del fail")
        intentFilter.addAction(GUIDE_NEXT)
        intentFilter.addAction("refresh_exam_list")
        intentFilter.addAction("refresh_teacher_qa")
        intentFilter.addAction("refresh")
        intentFilter.addAction("remove student")
        intentFilter.addAction("hide_qa")
        intentFilter.addAction("action_hold_class_top")
        // The permission argument limits delivery to senders that hold the permission returned by
        // YxtBroadcast.getPermissionToken(). The null handler runs onReceive on the main thread.
        mContext.registerReceiver(
            receiver,
            intentFilter,
            YxtBroadcast.getPermissionToken(),
            null
        )
    }

    /**
     * Only a parent fragment is checked, never the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (parentFragment as? OnMasterListener)?.let { listener ->
            mOnMasterListener = listener
        }
    }

    private fun isPad(): Boolean {
        return DeviceUtil.isPad()
    }

    /**
     * Registration happens here rather than in onViewCreated, so the pairing with onDestroy covers
     * the whole fragment lifecycle. Receiver callbacks that touch views assume the view exists
     * when they fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(mEventListener)
        initBroadcast()
    }

    /**
     * When the fragment becomes visible again, only a course tab child is refreshed. The other tab
     * fragments keep what they last loaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            mCourseInClassFragment?.let {
                if (it is CourseInClassFragment) {
                    it.refresh()
                }
            }
        }
    }

    /**
     * The pad and phone layouts must both provide every view id that init looks up.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //header随着DeviceUtil决定
        val layout = if (DeviceUtil.isPad()) {
            R.layout.layout_teacher_class_detail_activity_pad
        } else R.layout.layout_teacher_class_detail_activity
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        configThemeUI()
        observerData()
        // The default tab is chosen only on a first creation. After a configuration change, the
        // fragment manager restores the child fragment that was in the container. Teachers and
        // assistants land on the student tab. Other users get the first enabled tab in the order
        // course, test, tutor.
        if (savedInstanceState == null) {
            if (LoginRespUtil.isTeacherOrAssistant()) {
                toStudent()
            } else if (!OrgSettingUtil.instance.isDisableWk()) {
                toCourse()
            } else if (OrgSettingUtil.instance.isEnableQuiz()) {
                toTest()
            } else if (!OrgSettingUtil.instance.isDisableQa()) {
                toTutor()
            } else if (LoginRespUtil.isTeacherOrAssistant()) {
                toMistake()
            }
        }

        // Only the first unread entry is used, because loadData requests counts for this single
        // group id.
        mCourseTaskViewModel.mUnreadData.observe(viewLifecycleOwner) { unReadQaNumResps ->
            if (unReadQaNumResps.size > 0) {
                showUnReadNum(unReadQaNumResps[0])
            }
        }

        //监听班级详情数据
        mClassModel.groupInfo.observe(viewLifecycleOwner) {
            // The freshly fetched group takes its active state and top flag from the locally held
            // entity, so values kept on the client survive a refresh. The observer then replaces
            // entity and redraws the header.
            it.setActive(entity?.getActive()!!)
            entity?.let { previous ->
                it.setIsTop(previous.getIsTop())
            }
            entity = it
            loadGroupData()
        }
        // Requires the class entity from the arguments. The fetched copy arrives later through the
        // groupInfo observer.
        mClassModel.getGroupInfo(entity!!.getId())

        // A status of 2 marks a class the user has exited. The tabs are then reduced to those the
        // org settings allow after quitting.
        entity?.run {
            if (2 == this.getActive()) {
                updateViewQuitClass()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        loadData()
    }

    /**
     * Runs only for an exited class. It hides each visible tab whose quit-class setting is off,
     * counts the tabs that remain, then opens the first remaining tab in the order course, test,
     * tutor, mistake. The student tab is not counted or hidden here.
     */
    private fun updateViewQuitClass() {
        var enabledCount = 0
        if (mIndicateCourse.getVisibility() == View.VISIBLE) {
            if (OrgSettingUtil.instance.enableCourseQuitClass()) {
                enabledCount ++
            } else {
                mIndicateCourse.setVisibility(View.GONE)
            }
        }
        if (mIndicateTest.getVisibility() == View.VISIBLE) {
            if (OrgSettingUtil.instance.enableExamQuitClass()) {
                enabledCount ++
            } else {
                mIndicateTest.setVisibility(View.GONE)
            }
        }
        if (mIndicateTutor.getVisibility() == View.VISIBLE) {
            if (OrgSettingUtil.instance.enableQaQuitClass()) {
                enabledCount ++
            } else {
                mIndicateTutor.setVisibility(View.GONE)
            }
        }
        if (mIndicateMistake.getVisibility() == View.VISIBLE) {
            if (LoginRespUtil.isTeacherOrAssistant()) {
                enabledCount ++
            } else {
                mIndicateMistake.setVisibility(View.GONE)
            }
        }
        // With one tab left, the indicator line is dropped and that tab is disabled. Example:
        // course and tutor visible, course allowed and QA not. Tutor is hidden, the count is 1,
        // toCourse(false) runs and the course tab cannot be tapped.
        val hasIndicateLine = enabledCount > 1
        if (mIndicateCourse.getVisibility() == View.VISIBLE) {
            toCourse(hasIndicateLine)
            mIndicateCourse.setEnabled(hasIndicateLine)
        } else if (mIndicateTest.getVisibility() == View.VISIBLE) {
            toTest(hasIndicateLine)
            mIndicateTest.setEnabled(hasIndicateLine)
        } else if (mIndicateTutor.getVisibility() == View.VISIBLE) {
            toTutor(hasIndicateLine)
            mIndicateTutor.setEnabled(hasIndicateLine)
        } else if (mIndicateMistake.getVisibility() == View.VISIBLE) {
            toMistake(hasIndicateLine)
            mIndicateMistake.setEnabled(hasIndicateLine)
        }
    }

    /**
     * Maps the response fields to tabs: qaNum goes to tutor, questionNum to test, textNum to
     * course. Each badge is shown only when its feature is enabled and the entity reports
     * isValid(). The entity must be non-null here.
     */
    private fun showUnReadNum(unReadQaNumResp: UnReadQaNumResp) {
        val qaNum = unReadQaNumResp.qaNum
        val showTutorNumber = !OrgSettingUtil.instance.isDisableQa() && entity!!.isValid()
        mIndicateTutor.setCount(qaNum, showTutorNumber)

        val questionNum = unReadQaNumResp.questionNum
        val showTestNum = OrgSettingUtil.instance.isEnableQuiz() && entity!!.isValid()
        mIndicateTest.setCount(questionNum, showTestNum)

        val textNum = unReadQaNumResp.textNum
        val showCourseNum = !(OrgSettingUtil.instance.isDisableWk()) && entity!!.isValid()
        mIndicateCourse.setCount(textNum, showCourseNum)
    }

    private fun init(view: View) {
        // Arguments may be absent, which leaves entity null. Later steps such as initAskButton
        // dereference it with !!, so this fragment expects to be created with CLASS_MESSAGE set.
        entity = arguments?.getSerializable(CLASS_MESSAGE) as TeacherGroupEntity?
        mSearchKey = arguments?.getString("search_key")

        mIndicateStudent = view.findViewById(R.id.indicate_item_student)
        mIndicateStudent.setVisibility(if (LoginRespUtil.isTeacherOrAssistant()) View.VISIBLE else View.GONE)
        mIndicateStudent.setText(R.string.student)
        mIndicateStudent.setOnClickListener {
            toStudent()
        }

        mIndicateCourse = view.findViewById(R.id.indicate_item_course)
        mIndicateCourse.setVisibility(if (OrgSettingUtil.instance.isDisableWk()) View.GONE else View.VISIBLE)
        mIndicateCourse.setText(R.string.general_tlm)
        mIndicateCourse.setOnClickListener {
            toCourse()
        }

        mIndicateTest = view.findViewById(R.id.indicate_item_test)
        mIndicateTest.setVisibility(if (OrgSettingUtil.instance.isEnableQuiz()) View.VISIBLE else View.GONE)
        mIndicateTest.setText(R.string.test)
        mIndicateTest.setOnClickListener {
            toTest()
        }

        mIndicateTutor = view.findViewById(R.id.indicate_item_tutor)
        mIndicateTutor.setVisibility(if (OrgSettingUtil.instance.isDisableQa()) View.GONE else View.VISIBLE)
        mIndicateTutor.setText(R.string.tutor_title)
        mIndicateTutor.setOnClickListener {
            toTutor()
        }

        mIndicateMistake = view.findViewById(R.id.indicate_item_mistake)
        mIndicateMistake.setVisibility(if (LoginRespUtil.isTeacherOrAssistant()) View.VISIBLE else View.GONE)
        mIndicateMistake.setText(R.string.error_topic)
        mIndicateMistake.setOnClickListener {
            toMistake()
        }

        ivMore = view.findViewById(R.id.more_image)
        tvClassTitle = view.findViewById(R.id.classTitle)
        ivFlag = view.findViewById(R.id.iv_flag)
        mTvGroupNum = view.findViewById(R.id.tv_student_num)
        mTvExpire = view.findViewById(R.id.tv_group_expire)
        mClassAlias = view.findViewById(R.id.class_alias)
        ivMore?.setOnClickListener(this)
        back = view.findViewById(R.id.bt_back)
        back?.setOnClickListener {
            activity?.finish()
        }

        // The type label is shown to a teacher or assistant who did not create the class, and also
        // when no entity was passed.
        if (LoginRespUtil.isTeacherOrAssistant() && (entity == null || entity!!.getCreaterId() != LoginRespUtil.getBriretixUserId())) {
            val tvType = view.findViewById<View>(R.id.tv_crate_type)
            tvType?.visibility = View.VISIBLE
        }
        //老师 和 助教显示 是否是扶助班
        if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
            ivFlag?.let {
                it.visibility = if (entity?.isServiceGroup() == true) View.VISIBLE else View.GONE
            }
        }

        mSlLayout = view.findViewById(R.id.sl_error)

        loadGroupData()

        initAskButton(view)

        // With no alias, the title shows the group name and the alias view is hidden. With an
        // alias, the title shows the alias and the alias view shows the original name, but that
        // view is visible only on a pad.
        if (TextUtils.isEmpty(entity?.getGroupAlias())) {
            mClassAlias?.visibility = View.GONE
            tvClassTitle.text = entity?.getGroupName()
            mClassAlias?.text = null
        } else {
            if (isPad()) {
                mClassAlias?.visibility = View.VISIBLE
            } else {
                mClassAlias?.visibility = View.GONE
            }
            tvClassTitle.text = entity?.getGroupAlias()
            mClassAlias?.text = entity?.getGroupName()
        }

        initNoticeView(view)

        initNewestNoticeTip(view)
    }

    /**
     * The button is dimmed to half opacity when the current time is outside the class start and
     * end range, or when the class is exited. It stays clickable, and the click handler decides
     * what to show.
     */
    private fun initAskButton(view: View) {
        mAskButton = view.findViewById(R.id.tv_qa)
        val startTime = ClassUtil.classStartTime(entity!!)
        val finishTime = ClassUtil.classEndTime(entity!!)
        if (!(finishTime >= System.currentTimeMillis() && startTime <= System.currentTimeMillis())) {
            mAskButton?.alpha = 0.5f
        }

        val overdue = entity?.let {
            it.active == 2
        } ?: false
        if (overdue) {
            mAskButton?.alpha = 0.5f
        }
        // An ended class and an exited class both get the class-overdue dialog, which shows the
        // class start date. Otherwise the view model validity check must pass before the ask
        // screen opens. It receives a context, presumably so it can show its own hint.
        mAskButton?.setOnClickListener {
            if (ClassUtil.classEndTime(entity!!) < System.currentTimeMillis()) {
                ClassNotStartDialog(
                    context,
                    TimeFormatUtil.getDate(ClassUtil.classStartTime(entity!!), "yyyy-MM-dd"),
                    getString(R.string.dialog_class_overdue_ask),
                ).show()
            } else if (overdue) {
                ClassNotStartDialog(
                    context,
                    TimeFormatUtil.getDate(ClassUtil.classStartTime(entity!!), "yyyy-MM-dd"),
                    getString(R.string.dialog_class_overdue_ask),
                ).show()
            } else {
                entity?.let { e ->
                    if (mClassModel.checkClassValidatyWithHint(requireContext(), e)) {
                        goToQuestionActivity()
                    }
                }
            }
        }
    }

    /**
     * Each call creates a new view model and new observers tied to viewLifecycleOwner. Because
     * loadData runs on every resume, every resume adds another pair that stays until the view is
     * destroyed.
     */
    private fun refreshNewestNoticeTip(groupId: Int) {
        val model = GetGroupNoticeOneViewModel()
        model.successLiveData.observe(viewLifecycleOwner) { notice ->
            YXTLog.i(TAG, "GetGroupNoticeOne success: $notice")
            mNewestNoticeTip.refreshNotice(notice)
        }
        model.failureLiveData.observe(viewLifecycleOwner) { error ->
            YXTLog.e(TAG, "GetGroupNoticeOne error: $error")
            mNewestNoticeTip.setVisibility(View.GONE)
        }
        model.getGroupNoticeOne(groupId)
    }

    /**
     * The tip starts hidden. Only the refreshNotice call in refreshNewestNoticeTip can change what
     * it shows, and a failed request hides it again.
     */
    private fun initNewestNoticeTip(view: View) {
        mNewestNoticeTip = view.findViewById(R.id.class_detail_newest_notice_tip)
        mNewestNoticeTip.setVisibility(View.GONE) //默认隐藏
        mNewestNoticeTip.setOnClickListener {
            YXTLog.i(TAG, "initNewestNoticeTip onClick: isPad: ${isPad()}")
            if (isPad()) {
                jumpToNoticeListFragment(groupId = entity?.id!!)
            } else {
                NoticeListFragment.launchActivityFrom(requireActivity(), entity?.id!!)
            }
        }
    }

    /**
     * The notice entry is hidden for an exited class (active == 2). On a pad it opens the list as
     * a sub-page through the master listener. On a phone it launches a separate activity. Both
     * paths need a non-null entity id.
     */
    private fun initNoticeView(view: View) {
        //课程待办通知已退出班级时，不显示跳转按钮
        val msgEntry = view.findViewById<View>(R.id.class_notice_image_view)
        msgEntry.setVisibility(
            if (entity?.let {
                    2 == it.active
                } == true) View.GONE else View.VISIBLE
        )
        msgEntry.setOnClickListener {
            YXTLog.i(TAG, "initNoticeView onClick: isPad: ${isPad()}")
            if (isPad()) {
                jumpToNoticeListFragment(groupId = entity?.id!!)
            } else {
                NoticeListFragment.launchActivityFrom(requireActivity(), entity?.id!!)
            }
        }
    }

    /**
     * Pad navigation is a chain of sub-pages on the master listener: list, then detail, then back
     * to a freshly created list. Back from the list clears the sub-page by passing null.
     */
    private fun jumpToNoticeListFragment(groupId: Int) {
        val noticeListFragment = NoticeListFragment.create(groupId, object : NoticeListFragment.Listener {
            override fun onBack() {
                if (isPad()) {
                    mOnMasterListener?.showSubPage(null)
                } else {
                    activity?.finish()
                }
            }

            override fun onItemClick(notice: Notice) {
                jumpToNoticeDetailFragment(groupId = groupId, notice = notice)
            }
        })
        mOnMasterListener?.showSubPage(noticeListFragment)
    }

    /**
     * The detail's request to return to the message list rebuilds the notice list for the same
     * group instead of popping back.
     */
    private fun jumpToNoticeDetailFragment(groupId: Int, notice: Notice) {
        val detailFragment = NoticeDetailFragment.create(notice, object : OnJumpListener {
            override fun toMsgListFragment(type: MsgType) {
                jumpToNoticeListFragment(groupId)
            }

            override fun toMsgDetailFragment(type: MsgType, msgEntity: MsgEntity) {
            }
        })
        mOnMasterListener?.showSubPage(detailFragment)
    }

    /**
     * Handles the result of holdClassTop from either more-menu dialog. A non-null result updates
     * the local top flag, then a toast reflects entity.isTop(). A null result leaves the flag
     * unchanged, and a null entity shows the cancel-top toast.
     */
    private fun observerData() {
        mClassModel.mHoldTopGroup.observe(
            viewLifecycleOwner,
            object : Observer<TeacherGroupEntity?> {
                override fun onChanged(value: TeacherGroupEntity?) {
                    val top = value?.getIsTop()
                    if (top != null) {
                        entity?.setIsTop(top)
                    }
                    val strId = if (entity != null && entity!!.isTop()) R.string.toast_hold_top else R.string.toast_cancel_top

                    val msg = getString(strId)
                    ToastUtil.showToastDialog(context, msg)
                }
            })
    }

    /**
     * Reads the lateinit tab views, so it must run after init. onViewCreated keeps that order. The
     * current language must be non-null.
     */
    override fun configThemeUI() {
        val currentLanguage = LanguageUtil.getCurrentLanguage(mContext)
        MenuUtil.configMenuText(mIndicateCourse.getTextView(), "textbook", currentLanguage!!)
        MenuUtil.configMenuText(mIndicateTest.getTextView(), "exam", currentLanguage)
        MenuUtil.configMenuText(mIndicateTutor.getTextView(), "qa", currentLanguage)
    }

    /**
     * 跳转至提问页面
     */
    private fun goToQuestionActivity() {
        // The course-aware ask screen opens only when both multi-teacher mode and the QA course
        // option are enabled. Every other combination opens SAskActivity. Either way the class
        // entity is passed under CLASS_MESSAGE.
        var messageIntent: Intent? = null
        if (!OrgSettingUtil.instance.enableMultiTeacher()) {
            messageIntent = Intent(context, SAskActivity::class.java)
        } else {
            if (!OrgSettingUtil.instance.enableQACourseOption()) {
                messageIntent = Intent(context, SAskActivity::class.java)
            } else {
                messageIntent = Intent(context, SAskWithCourseActivity::class.java)
            }
        }
        messageIntent.putExtra(CLASS_MESSAGE, entity)
        startActivity(messageIntent)
    }

    /**
     * Called from init during onViewCreated and again whenever groupInfo delivers a new entity.
     * That is why it looks views up through this.view and tolerates them being absent.
     */
    fun loadGroupData() {
        if (entity == null) {
            return
        }

        // A begin time of 0 means the entity has no explicit term. The range then falls back to
        // the active start and end timestamps. isShowExpireTip applies the same fallback.
        if (entity!!.getBeginTime() != 0L) {
            //創建時間
            this.view?.findViewById<TextView>(R.id.tv_create_time)?.run {
                text = TimeUtil.format(
                    entity!!.getBeginTime(),
                    TimeUtil.formatStringYMD
                ) + " ~ " + TimeUtil.format(entity!!.getEndTime(), TimeUtil.formatStringYMD)
            }
        } else {
            //創建時間
            this.view?.findViewById<TextView>(R.id.tv_create_time)?.run {
                text = TimeUtil.format(
                    entity!!.getActiveStartMs(),
                    TimeUtil.formatStringYMD
                ) + " ~ " + TimeUtil.format(entity!!.getActiveEndMs(), TimeUtil.formatStringYMD)
            }
        }

        mTvGroupNum?.text = getContext()?.getString(
            R.string.group_student_num,
            entity!!.getSCount()
        )

        // Students on a pad see no student count. The date text is pulled to the left edge by
        // zeroing its left margin, which assumes its parent is a RelativeLayout.
        if (LoginRespUtil.isStudent() && DeviceUtil.isPad()) {
            mTvGroupNum?.visibility = View.GONE
            val lp = view
                ?.findViewById<TextView>(R.id.tv_create_time)
                ?.layoutParams as RelativeLayout.LayoutParams
            lp.leftMargin = 0
            (view
                ?.findViewById<TextView>(R.id.tv_create_time))
                ?.layoutParams = lp
        }

        if (mTvExpire != null) {
            isShowExpireTip(entity, mTvExpire)
        }
    }

    /**
     * The entity id is dereferenced with !!, so this must only run once entity is set. The newest
     * notice is fetched only for a class the user has not exited.
     */
    fun loadData() {
        mCourseTaskViewModel.getUnreadNumber(arrayListOf(entity?.id!!))

        //请求班级消息接口
        if (entity?.let {
                2 == it.active
            } == false && entity != null) {
            entity!!.getId()?.let { refreshNewestNoticeTip(it) }
        }
    }

    /**
     * Decides whether the title may wrap its content or must be capped so the expiry badge still
     * fits beside it. The badge is counted as a fixed 91dp, and only when it is present and not
     * GONE.
     */
    fun checkTextWidth() {

        // 先判断class info 限制是否小于 title 的长度
        val classInfoLayout = view?.findViewById<ViewGroup>(R.id.ll_class_info) ?: return
        val titleW = tvClassTitle.width
        // 以期限的长度为基准来判断是否需要增加width
        val tvGroupExpire = view?.findViewById<View>(R.id.tv_group_expire)
        // Example with 91dp = 182px: a title of 200px plus 182 gives 382. Inside a 500px info row,
        // 382 < 500, so the title goes back to WRAP_CONTENT. With a 250px title in a 300px row,
        // 432 ≥ 300, so the title is fixed at 300 − 182 = 118px.
        val compareWidth =
            titleW + if (tvGroupExpire == null || tvGroupExpire.visibility == View.GONE) 0 else ViewUtil.dp2px(context, 91f)
        if (compareWidth < classInfoLayout.width) {
            val layoutParams = tvClassTitle.layoutParams
            layoutParams?.let {
                it.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            tvClassTitle.layoutParams = layoutParams
        } else {
            val expW = if (tvGroupExpire != null && tvGroupExpire.visibility != View.GONE) ViewUtil.dp2px(
                context,
                91f
            ) else 0
            tvClassTitle.setWidth(classInfoLayout.width - expW)
        }

    }

    /**
     * The phone dialog is built before the device check, but it is only positioned and used on a
     * phone. On a pad a ClassOperateDialog anchored to the clicked view is shown instead, in its
     * allowed or restricted form according to canOperaClass.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.more_image) {
            if (entity == null || activity == null) {
                return
            }
            val canOperaClass = mClassModel.canOperaClass(entity!!)
            val operationDialog = TeacherClassOperationDialog(
                context,
                entity,
                canOperaClass
            )
            operationDialog.setListener(mPhoneMoreClickListener)

            if (isPad()) {
                if (mClassModel.canOperaClass(entity!!)) {
                    ClassOperateDialog(requireActivity(), entity!!, v)
                        .canOpera().setListener(mPadMoreClickListener).show()
                } else {
                    ClassOperateDialog(requireActivity(), entity!!, v)
                        .cannotOpera().setListener(mPadMoreClickListener).show()
                }
            } else {
                // The phone dialog gets 234 when class operations are allowed and 154 when they
                // are not.
                if (canOperaClass) {
                    operationDialog.setLocationAndHeight(234)
                } else {
                    operationDialog.setLocationAndHeight(154)
                }
            }

        }
    }

    /**
     * Dismisses and drops the guide popup so it is never left attached across a pause.
     * showCourseGuide recreates it when needed.
     */
    override fun onPause() {
        mGuideCoursePopWindow?.dismiss()
        mGuideCoursePopWindow = null
        super.onPause()
    }

    /**
     * Unregistration uses getContext(), which can be null at this point. In that case the receiver
     * registered on mContext is not removed.
     */
    override fun onDestroy() {
        receiver?.let {
            getContext()?.unregisterReceiver(it)
        }
        EventBus.getDefault()
            .unregister(mEventListener)
        super.onDestroy()
    }

    /**
     * Unchecks all five tabs and checks only the chosen one. It also hides the ask button, so only
     * toTutor, which calls showAsk afterwards, leaves the button visible.
     */
    private fun setChecked(item: IndicateItem, hasIndicateLine: Boolean = true) {
        hideAsk()
        mIndicateStudent.setChecked(false, hasIndicateLine)
        mIndicateCourse.setChecked(false, hasIndicateLine)
        mIndicateTest.setChecked(false, hasIndicateLine)
        mIndicateTutor.setChecked(false, hasIndicateLine)
        mIndicateMistake.setChecked(false, hasIndicateLine)
        item.setChecked(true, hasIndicateLine)
    }

    /**
     * Without an entity, no arguments are set at all. The search key is handed to the first tab
     * opened and then cleared, so later tabs never receive it.
     */
    private fun setBundle(fragment: BaseWebViewFragment) {
        if (entity == null) {
            return
        }
        val bundle = Bundle()
        mSearchKey?.let {
            if (it.isNotEmpty()) {
                bundle.putString("search_key", mSearchKey)
                mSearchKey = ""
            }
        }
        bundle.putSerializable(CLASS_MESSAGE, entity)
        fragment.setArguments(bundle)
    }

    /**
     * setChecked runs before the duplicate check, so re-selecting the tutor tab still restores the
     * checked state and the ask button. This tab is committed with the TUTOR_LABEL tag and plain
     * commit(), unlike the other tabs, which use commitAllowingStateLoss.
     */
    private fun toTutor(hasIndicateLine: Boolean = true) {
        setChecked(mIndicateTutor, hasIndicateLine)

        if (currentFunction == FUNCTION_TUTOR) {
            showAsk()
            return
        }
        currentFunction = FUNCTION_TUTOR
        classQuestionFragment = QaListFragment()
        setBundle(classQuestionFragment as BaseWebViewFragment)
        val fragmentManager = fragmentManager
        if (null != fragmentManager) {
            fragmentManager.beginTransaction()
                ?.replace(R.id.rlContainer, classQuestionFragment!!, TUTOR_LABEL)
                ?.commit()
        }
        showAsk()
    }

    /**
     * The button is shown only to users who are neither teacher/assistant nor assistant. A normal
     * student additionally gets a non-clickable button drawn in the subtext colour.
     */
    private fun showAsk() {
        if (!LoginRespUtil.isTeacherOrAssistant()) {
            if (!LoginRespUtil.isAssistant()) {
                mAskButton?.visibility = View.VISIBLE
            }
        }
        if (LoginRespUtil.getUser()?.isNormalStudent() == true) {
            mAskButton?.isClickable = false
            mAskButton?.setTextColor(ThemeManager.ct.subtextColor)
        }
    }

    private fun hideAsk() {
        if (!LoginRespUtil.isTeacherOrAssistant()) {
            if (!LoginRespUtil.isAssistant()) {
                mAskButton?.visibility = View.GONE
            }
        }
    }


    /**
     * The duplicate check comes before the role check, and currentFunction is set before the
     * fragment is replaced. Re-entering an already open student tab therefore skips the group
     * reload on a pad and the NEW_STUDENT_ADD broadcast on a phone.
     */
    private fun toStudent() {
        if (currentFunction == FUNCTION_STUDENT) {
            return
        }

        if (!LoginRespUtil.isTeacherOrAssistant()) {
            return
        }

        if (isPad()) {
            mClassModel.getGroupInfo(entity!!.getId())
        } else {
            mContext.sendBroadcast(Intent(NEW_STUDENT_ADD))
        }

        currentFunction = FUNCTION_STUDENT
        setChecked(mIndicateStudent)
        studentListClassFragment = TStudentInClassListFragment()
        setBundle(studentListClassFragment!!)
        val fragmentManager = fragmentManager
        if (null != fragmentManager) {
            fragmentManager.beginTransaction()
                ?.replace(R.id.rlContainer, studentListClassFragment!!)
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Unlike toStudent, the tab is re-checked even when the test tab is already showing. Only the
     * fragment replacement is skipped.
     */
    private fun toTest(hasIndicateLine: Boolean = true) {
        setChecked(mIndicateTest, hasIndicateLine)
        if (currentFunction == FUNCTION_TEST) {
            return
        }
        currentFunction = FUNCTION_TEST
        examListFragment = AExamListFragment()
        setBundle(examListFragment!!)
        val fragmentManager = fragmentManager
        if (null != fragmentManager) {
            fragmentManager.beginTransaction()
                ?.replace(R.id.rlContainer, examListFragment!!)
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Returns without loading anything when entity is null, yet the course tab is still marked
     * checked. The course fragment gets its inputs as factory arguments, not through setBundle.
     */
    fun toCourse(hasIndicateLine: Boolean = true) {
        setChecked(mIndicateCourse, hasIndicateLine)
        if (entity == null || currentFunction == FUNCTION_COURSE) {
            return
        }
        currentFunction = FUNCTION_COURSE

        // The second argument is true for an exited class (active == 2). The third reports whether
        // the class has any students.
        mCourseInClassFragment = CourseInClassFragment.newInstance(
            entity!!.getId(),
            entity!!.getActive() == 2,
            entity!!.getSCount() > 0
        )

        val fragmentManager = fragmentManager
        if (null != fragmentManager) {
            fragmentManager.beginTransaction()
                ?.replace(R.id.rlContainer, mCourseInClassFragment!!)
                ?.commit()
        }
        // The transaction is only scheduled by commit, so this callback is attached before the new
        // fragment runs. Each needUpdate from the fragment lowers the course tab badge by one.
        mCourseInClassFragment?.let {
            if (it is CourseInClassFragment) {
                it.setUpdate(object : CourseInClassFragment.NeedUpdate {
                    override fun needUpdate() {
                        mIndicateCourse.decreaseCount()
                    }
                })
            }
        }
    }

    /**
     * With no entity, the URL stays empty and the web fragment is created from an empty string.
     */
    fun toMistake(hasIndicateLine: Boolean = true) {
        setChecked(mIndicateMistake, hasIndicateLine)

        if (currentFunction == FUNCTION_MISTAKE) {
            return
        }
        currentFunction = FUNCTION_MISTAKE
        var url = ""
        entity?.let {
            url = SingleUrlGetter.mistakePageUrl(it.getId())
        }
        val webFragment = CommonWebFragment.createFragmentByUrl(url)
        val fragmentManager = fragmentManager
        if (null != fragmentManager) {
            fragmentManager.beginTransaction()
                ?.replace(R.id.rlContainer, webFragment)
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Decides the badge in this order: not started, then overdue, then exited, then the
     * teacher-only countdown. Students of an active class return early and keep the badge's
     * previous state.
     */
    private fun isShowExpireTip(group: TeacherGroupEntity?, tv: TextView?) {
        if (group == null || tv == null) {
            return
        }

        val now = System.currentTimeMillis()
        // A zero end or begin time falls back to the active range, matching loadGroupData.
        var endTimeMs: Long = group.getEndTime()
        if (endTimeMs == 0L) {
            endTimeMs = group.getActiveEndMs()
        }
        var beginTimeMs: Long = group.getBeginTime()
        if (beginTimeMs == 0L) {
            beginTimeMs = group.getActiveStartMs()
        }
        // Integer division truncates, so the day count is whole days remaining. An end 10.5 days
        // away gives 10. An end 5 hours away gives 0, which selects the expire-today text.
        val timeSecond = (endTimeMs - now) / 1000
        val timeDay = (timeSecond / 60 / 60 / 24).toInt()

        if (beginTimeMs > now) {
            tv.visibility = View.VISIBLE
            tv.text = context?.getString(
                R.string.not_start
            ) ?: ""
            tv.setTextColor(ThemeManager.ct.primaryColor)
            tv.setBackgroundResource(R.drawable.bg_radius_12dp_primary)
        } else if (endTimeMs < now) {
            tv.visibility = View.VISIBLE
            tv.text = context?.getString(R.string.overdue) ?: ""
            tv.setTextColor(Color.parseColor("#999999"))
            tv.setBackgroundResource(R.drawable.bg_radius_12dp_999999)
        } else {
            if (2 == group.getActive()) {
                tv.visibility = View.VISIBLE
                tv.text = mContext.getString(R.string.exited_class)
                tv.setTextColor(Color.parseColor("#999999"))
                tv.setBackgroundResource(R.drawable.bg_radius_2dp_999999)
                return
            }

            if (!LoginRespUtil.isTeacherOrAssistant()) {
                return
            }
            // A countdown appears only within 30 days of the end. Example: 45 days left hides the
            // badge, 30 days shows "30 days", and 0 days shows the today text. timeDay cannot be
            // negative here, because a past end was already handled as overdue.
            if (timeDay <= 30) {
                tv.visibility = View.VISIBLE
                if (timeDay >= 1) {
                    tv.text = context?.getString(R.string.expire_class_time, timeDay) ?: ""
                } else {
                    tv.text = context?.getString(R.string.expire_class_today) ?: ""
                }
            } else {
                tv.visibility = View.GONE
            }
        }
    }

    private val mEventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: ClassAliasEvent) {
            if (entity != null && entity!!.getId() == event.getId()) {
                entity!!.setGroupAlias(event.getAlias())
            }

            // The header is redrawn even when the event is for another class. Unlike init, a
            // present alias makes the alias view visible on phones as well as pads.
            if (TextUtils.isEmpty(entity?.getGroupAlias())) {
                mClassAlias?.visibility = View.GONE
                tvClassTitle.text = entity?.getGroupName()
                mClassAlias?.text = null
            } else {
                mClassAlias?.visibility = View.VISIBLE
                tvClassTitle.text = entity?.getGroupAlias()
                mClassAlias?.text = entity?.groupName ?: null
            }
        }
    }

    private var mGuideCoursePopWindow: GuideCoursePopWindow? = null

    private fun showCourseGuide() {
        val num = SpUtil.getIntBriretix("guide_course")
        mIndicateCourse.getTextView().post(Runnable {
            // 如果不需要再显示了，则直接退出
            if (num < 0) {
                return@Runnable
            }
            if (mGuideCoursePopWindow == null) {
                mGuideCoursePopWindow = GuideCoursePopWindow(requireContext())
            }

            val popWindowShow = mGuideCoursePopWindow?.isShowing()!!
            if (!popWindowShow) {
                SpUtil.saveIntApplyBriretix("guide_course", -1)
                val offsetX =
                    mIndicateCourse.getTextView().measuredWidth / 2 - ViewUtil.dp2px(context, 64f)
                val offsetY =
                    -mIndicateCourse.getTextView().measuredHeight - ViewUtil.dp2px(context, 40f)
                mGuideCoursePopWindow?.showAsDropDown(
                    mIndicateCourse.getTextView(),
                    offsetX,
                    offsetY,
                )
            }
        })
    }

    /**
     * Both more-menu listeners route to the same two actions. The top result comes back through
     * mHoldTopGroup in observerData.
     */
    private val mPhoneMoreClickListener = object : TeacherClassOperationDialog.Listener {
        override fun onTop(bean: TeacherGroupEntity?) {
            mClassModel.holdClassTop(context, bean)
        }

        override fun onSettingAlias(bean: TeacherGroupEntity?) {
            bean?.run {
                showSettingAlias(this.getId(), this.getGroupName(), this.getGroupAlias())
            }
        }
    }

    private val mPadMoreClickListener = object : ClassOperateDialog.Listener {
        override fun onTop(bean: TeacherGroupEntity?) {
            mClassModel?.holdClassTop(context, bean)
        }

        override fun onSettingAlias(bean: TeacherGroupEntity?) {
            bean?.run {
                showSettingAlias(this.getId(), this.getGroupName(), this.getGroupAlias())
            }
        }

    }

    /**
     * 显示设置别名
     *
     * @param id    班级id
     * @param name  班级名称
     * @param alias 别名
     */
    private fun showSettingAlias(id: Int, name: String, alias: String?) {
        // The dialog is created once, on first use, and reused afterwards. A null context leaves
        // it null, so nothing is shown. The class info is refreshed on every call, and show() is
        // only called when the dialog is not already visible.
        if (mSettingAliasDialog == null) {
            mSettingAliasDialog =
                context?.run { SettingClassAliasDialog(this, mSettingAliasListener) }
        }
        mSettingAliasDialog?.run {
            this.setClassInfo(id, name, alias)
        }
        if (mSettingAliasDialog == null || !mSettingAliasDialog!!.isShowing) {
            mSettingAliasDialog?.run {
                this.show()
            }
        }
    }

    /**
     * Passes the confirmed id and name straight to the view model. No local header change happens
     * here.
     */
    private val mSettingAliasListener: SettingClassAliasDialog.Listener =
        object : SettingClassAliasDialog.Listener {
            override fun onConfirm(id: Int, name: String?) {
                YXTLog.i(TAG, "Setting class alias. id: $id,name: $name")
                mClassModel.setClassAlias(id, name)
            }
        }


    companion object {
        private val TAG = AClassDetailContainerFragment::class.simpleName

        const val GUIDE_NEXT = "GUIDE_NEXT"
        /**
         * Distinct non-zero ids compared with currentFunction. The value 0 means no tab has been
         * opened.
         */
        private const val FUNCTION_STUDENT = 1
        private const val FUNCTION_COURSE = 2
        private const val FUNCTION_TEST = 3
        private const val FUNCTION_TUTOR = 4
        private const val FUNCTION_MISTAKE = 5
        const val NEW_STUDENT_ADD = "new student add"
    }
}
