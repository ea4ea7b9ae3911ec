/*
 * Shows the task list of one course package as an expandable list and decides, for each tapped
 * task, whether it may be played. The six-argument constructor puts the package fields in the
 * arguments, and onCreate reads them back.
 * onCreateView then builds the list helper and creates a CourseTaskViewModel seeded with those
 * fields. It starts the first query and subscribes to the view model's LiveData, which drives the
 * loading, empty and content states, the rows, a scroll to the recent-study row and the start of
 * the server. Row taps arrive through mExpandableListener, and onClickPlay runs lock, watch-count,
 * role, time-window and mastery checks before handing the node to the view model. Player events
 * come through an EventBus subscriber that is registered in initData and unregistered in
 * onDestroyView.
 */
package com.briretix.student.lib.course.view

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity

import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.DefalutHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.LoadingHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.dialog.SingleOperationDialog
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.global.FragmentContainerUtil
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.model.event.PlayerClickEvent
import cn.briretix.yxt.base.model.event.PlayerCloseEvent
import cn.briretix.yxt.base.share.classshare.ClassShareDialogFragment
import cn.briretix.yxt.base.util.CourseUtil
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.commonui.dialog.CommonDialog
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.dialog.TipsDialog
import cn.briretix.yxt.commonui.dialog.middle.TipsDialogFragment
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.FontUtil
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewBuilder
import cn.briretix.yxt.commonui.widget.extend.ExtendedRecyclerViewHelper
import cn.briretix.yxt.http.api.request.LocalCacheRequest
import cn.briretix.yxt.http.api.response.LoginResp
import cn.briretix.yxt.http.model.event.ErrorEvent
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import cn.briretix.yxt.web.url.SingleUrlGetter

import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb
import com.briretix.student.lib.course.detail.CourseDetailPopupView
import com.briretix.student.lib.course.progress.ProgressFragment
import com.briretix.student.lib.course.vm.CourseTaskViewModel
import com.briretix.student.lib.databinding.FragmentCourseTaskBinding
import com.briretix.student.lib.util.file.FileUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Only the six-argument constructor gives the package fields, through the arguments. An instance
 * made through the empty constructor without arguments keeps group and package ids at 0, a null
 * name, no lock and number type 0.
 */
class CourseTaskFragment() : BaseWebViewFragment(),
    View.OnClickListener {
    private var mGroupId = 0
    private var mPackageId = 0
    private var mPackageName: String? = null
    /**
     * Used only to decide whether the task-count tip in the header is shown and what it says.
     */
    private var mTaskNum = 0
    /**
     * Copied into the view model's mEnableLocked in initData and not read anywhere else here.
     */
    private var mIsLocked = false
    private var mNumType = 0

    private var mClassShareDialogFragment: ClassShareDialogFragment? = null

    /**
     * Assigned first thing in onCreateView, before initView, initData or initListener touch any
     * view.
     */
    private lateinit var mCourseTaskBinding: FragmentCourseTaskBinding
    /**
     * Stays null until initView runs, which is why every observer reaches the adapter through safe
     * calls.
     */
    private var mRecyclerViewHelper: ExtendedRecyclerViewHelper? = null


    var mHandler: Handler = Handler()

    /**
     * Assigned from each PlayerClickEvent and read only inside that handler after assignment, for
     * downloads and as the lifecycle owner of collect results.
     */
    internal lateinit var mPlayerActivity: AppCompatActivity


    /**
     * A new window replaces this reference on every showPopWindow call, and each item click
     * dismisses whichever window is current.
     */
    private var mPopupWindow: PopupWindow? = null
    /**
     * Built once on the first blocked play attempt and reused afterwards.
     */
    private var mSimplealertDialog: SimplealertDialog? = null
    private var mCourseDetailPopupView: CourseDetailPopupView? = null
    /**
     * Created in initData, so onResume, onPause and onDestroyView depend on onCreateView having
     * run first.
     */
    private lateinit var mViewModel: CourseTaskViewModel

    constructor(groupId: Int, packageId: Int, packageName : String?,
                courseTaskNum: Int, isLocked: Boolean, numberType: Int) : this() {
        arguments = Bundle().apply {
            putInt("groupId", groupId)
            putInt("packageId", packageId)
            putString("packageName", packageName)
            putInt("courseTaskNum", courseTaskNum)
            putBoolean("isLocked", isLocked)
            putInt("numberType", numberType)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The package fields are read from the arguments, which the system keeps when it
        // recreates the fragment through the empty constructor.
        arguments?.let {
            mGroupId = it.getInt("groupId")
            mPackageId = it.getInt("packageId")
            mPackageName = it.getString("packageName")
            mTaskNum = it.getInt("courseTaskNum")
            mIsLocked = it.getBoolean("isLocked")
            mNumType = it.getInt("numberType")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false, so the returned root is attached by the fragment framework rather
        // than by the inflater.
        mCourseTaskBinding = FragmentCourseTaskBinding.inflate(inflater, container, false)

        ScreenUtil.setStatusBarColor(activity, requireContext().getColor(R.color.color_bg_normal))

        // The holder factory built in initView reads mViewModel only when rows are created. Rows
        // are created after list data arrives, which is after initData has assigned the view
        // model, so this order works.
        initView()
        initData()
        initListener()
        return mCourseTaskBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        // Auto refresh runs only between onResume and onPause, so the list is not polled while the
        // fragment is hidden. Progress is recomputed each time the page comes back, for example
        // after the player closes.
        mViewModel.startAutoRefresh()
        mViewModel.updateCourseTaskProgress()
    }

    override fun onPause() {
        super.onPause()
        mViewModel.stopAutoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register call in initData, so a destroyed view no longer receives player or
        // sync events. The view model's server is then stopped and its state cleared.
        EventBus.getDefault().unregister(mEventListener)
        mViewModel.stopServer()
        mViewModel.clear()
    }

    private fun initView() {
        // The prompt button is hidden only for a student whose course study count is not shown.
        // Every other combination shows it.
        if (LoginRespUtil.isStudent() && !CourseUtil.needShowCourseStudyCount()) {
            mCourseTaskBinding.head.promptButton.visibility = View.GONE
        } else {
            mCourseTaskBinding.head.promptButton.visibility = View.VISIBLE
        }

        // The divider is nullable in the binding, so it is hidden only when the header layout
        // contains it.
        mCourseTaskBinding.head.divider?.visibility = View.GONE
        mCourseTaskBinding.head.rlHeader.setBackgroundColor(Color.TRANSPARENT)

        // 显示已掌握课节
        val strShowMastered = getString(R.string.tip_show_mastered_content)
        val spanShowMastered = SpannableString(strShowMastered)
        // The underline covers the whole string, from index 0 up to its length.
        spanShowMastered.setSpan(UnderlineSpan(), 0, strShowMastered.length, 0)
        mCourseTaskBinding.emptyPage.tvShowMastered.text = spanShowMastered

        // Every row holder gets the listener and the custom-learn value at creation time. The
        // value falls back to CUSTOM_LEARN_CLOSE while the LiveData has not emitted.
        mRecyclerViewHelper = ExtendedRecyclerViewBuilder.build(mCourseTaskBinding.courseList)
            .init(null) { parent, holder, viewType ->
                val view = if (viewType == CourseTaskViewModel.TYPE_COURSE_ITEM_DIVIDE) LayoutInflater.from(mContext).inflate(
                    R.layout.divide_course_list_item, null
                ) else LayoutInflater.from(mContext).inflate(
                    R.layout.layout_course_task_item, null
                )
                ExpandableViewHolder<CourseTaskBean>(mContext, parent, view, viewType, mExpandableListener, mViewModel.mCustomLearn.value ?: CUSTOM_LEARN_CLOSE)
            }
            .setEnableExtended(true).complete()

        mCourseTaskBinding.head.backText.text = mPackageName
        mCourseTaskBinding.head.tvTitle.text = mPackageName
        // INVISIBLE rather than GONE keeps the count view's space in the layout when the tip is
        // not needed.
        mCourseTaskBinding.courseNum.visibility = if(CourseUtil.needShowCourseTaskNumTip(mTaskNum)) View.VISIBLE else View.INVISIBLE
        mCourseTaskBinding.courseNum.text = CourseUtil.getCourseTaskNumTip(requireContext(), mTaskNum)
        // The batch-download entry exists only for students and opens the download screen for this
        // group and package.
        mCourseTaskBinding.downloadLayout.visibility = if(LoginRespUtil.isStudent()) View.VISIBLE else View.GONE
        mCourseTaskBinding.downloadLayout.setOnClickListener {
            YXTLog.i(TAG, "on click download, to BatchDownloadActivity")
            FragmentContainerUtil.launchBatchDownloadActivity(requireActivity(), mGroupId, mPackageId)
        }
    }

    private fun initData() {
        // Registration happens before the first query, so sync or player events sent while loading
        // are not missed.
        EventBus.getDefault().register(mEventListener)

        mViewModel = CourseTaskViewModel()
        // The view model gets the package fields before loadData issues the first query.
        mViewModel.mEnableLocked = mIsLocked
        mViewModel.mGroupId = mGroupId
        mViewModel.mPackageId = mPackageId
        mViewModel.mNumType = mNumType

        loadData()

        // Observers are attached after the query starts. A LiveData observer receives the latest
        // value once its owner is active, so a result posted in between still arrives.
        observerData()
    }

    private fun initListener() {
        mCourseTaskBinding.head.llBack.setOnClickListener(this)
        mCourseTaskBinding.emptyPage.llEmptyCourse.setOnClickListener(this)
        mCourseTaskBinding.head.ivMore.setOnClickListener(this)
        mCourseTaskBinding.head.promptButton.setOnClickListener(this)
        mCourseTaskBinding.emptyPage.tvShowMastered.setOnClickListener(this)
        // The retry action on the empty state runs the same loading-then-query sequence as the
        // first load.
        mCourseTaskBinding.emptyLayout.setEmptyClickListener {
            loadData()
        }
    }

    private fun observerData() {
        // Maps the handler's runtime type to a state of the empty layout. Any other DefalutHandle
        // subtype leaves the layout unchanged.
        mViewModel.mErrorHandler.observe(viewLifecycleOwner) { handler: DefalutHandle? ->
            if (handler is LoadingHandle) {
                mCourseTaskBinding.emptyLayout.showLoading()
            } else if (handler is EmptyHandle) {
                // The empty message is set first and then the retry label, so the user sees the
                // "none" text together with a refresh action.
                mCourseTaskBinding.emptyLayout.showEmpty(context?.getString(R.string.course_none))
                mCourseTaskBinding.emptyLayout.showEmptyWithTry(
                    context?.getString(
                        R.string.refresh
                    )
                )
            } else if (handler is ContentHandle) {
                mCourseTaskBinding.emptyLayout.showContent()
            }
        }
        // Each new list replaces the helper's source and redraws fully. The list is then passed to
        // judgeIsNeedStartServer, whose answer comes back through mNeedStartServer.
        mViewModel.mCourseTaskList.observe(viewLifecycleOwner) { list: List<ExtendedNode<CourseTaskBean>>? ->
            mRecyclerViewHelper?.updateSrcData(list)
            mRecyclerViewHelper?.getExtendedRecyclerAdapter()?.notifyDataSetChanged()

            mViewModel.judgeIsNeedStartServer(list ?: emptyList(), mPackageId)
        }
        // While mIsSettingRecentStudy is true, only a redraw happens. Otherwise the scroll is
        // posted 200 ms later.
        mViewModel.mRecentStudyNode.observe(viewLifecycleOwner) { node: ExtendedNode<CourseTaskBean> ->
            if (mViewModel.mIsSettingRecentStudy) {
                mRecyclerViewHelper?.getExtendedRecyclerAdapter()?.notifyDataSetChanged()
            } else {
                // 设置'最近学'后，期望'最近学'能够在第一个显示，然后数据刷新的时候第一次也能正确显示在第一位
                mCourseTaskBinding.courseList.postDelayed({
                    val curIndex =
                        mRecyclerViewHelper?.getExtendedRecyclerAdapter()?.getNodePositionFromList(
                            node
                        )
                    if (curIndex != null) {
                        // The scroll target is one past the node's index: a recent-study node at
                        // index 3 scrolls to position 4. No scroll happens when the helper, the
                        // adapter or the position is null.
                        mCourseTaskBinding.courseList.scrollToPosition(curIndex + 1)
                    }
                    YXTLog.i(TAG, "Position of recent study. curIndex: $curIndex")
                }, 200)
            }
        }
        // Only an explicit true starts the server; false and null are ignored.
        mViewModel.mNeedStartServer.observe(viewLifecycleOwner) {
            if (true == it) {
                mViewModel.startServer()
            }
        }
        mViewModel.mCustomLearn.observe(viewLifecycleOwner) {
            // The more button appears only for students whose custom-learn value equals
            // CUSTOM_LEARN_OPEN (1). A null value gives a null comparison and therefore GONE.
            if (LoginRespUtil.isStudent() && it?.toInt() == CUSTOM_LEARN_OPEN) {
                mCourseTaskBinding.head.ivMore.visibility = View.VISIBLE
            } else {
                mCourseTaskBinding.head.ivMore.visibility = View.GONE
            }
        }
        mViewModel.mShowAllMastered.observe(viewLifecycleOwner) {
            // true shows the "all mastered" empty page with its show-mastered link; false or null
            // hides it.
            if (true == it) {
                mCourseTaskBinding.emptyPage.llEmptyCourse.visibility = View.VISIBLE
            } else {
                mCourseTaskBinding.emptyPage.llEmptyCourse.visibility = View.GONE
            }
        }
    }

    private fun loadData() {
        // The loading state is pushed before the query, so the empty layout shows a spinner until
        // the view model reports empty or content.
        mViewModel.showLoading()
        mViewModel.queryCourseTask()
    }

    private fun showTipUnablePlay(tip: String?) {
        // Tablets show a dialog fragment tagged with the tip text and show nothing when the tip is
        // null. Phones always build a TipsDialog, even with a null tip.
        if (DeviceUtil.isPad()) {
            if(tip != null){
                TipsDialogFragment.newInstance(tip).show(childFragmentManager, tip)
            }
        } else {
            val dialog = TipsDialog(
                context,
                R.style.customDialog,
                tip
            )
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
        }
    }

    private fun onClickMore(view: View, bean: CourseTaskBean) {
        // Tablets get the anchored popup window with progress, report, download and share items.
        // Phones get a SingleOperationDialog built from the task's share and download flags.
        if (DeviceUtil.isPad()) {
            showPopWindow(view, bean)
        } else {
            val singleOperationDialog = SingleOperationDialog(
                mContext,
                bean.canShare(),
                R.string.general_progress,
                R.drawable.ic_progress,
                false,
                R.string.commonui_download,
                R.drawable.download_10bea0,
                bean.canDownload()
            )
            singleOperationDialog.setLocationAndHeight(154)
            // Maps the dialog's three actions to the progress page, a direct file download of the
            // task's file, and the share dialog.
            singleOperationDialog.operation = object : SingleOperationDialog.SingleOperationAdapter() {
                override fun operation() {
                    showProgressFragment(bean)
                }

                override fun download() {
                    FileUtil.downLoadFile(mContext, bean.title, bean.fileCommon?.location, bean.fileCommon?.locationPath)
                }

                override fun share() {
                    showShareFragment(bean)
                }
            }
        }
    }

    private fun onClickPlay(node: ExtendedNode<CourseTaskBean>) {
        val bean: CourseTaskBean = node.data
        // A locked task whose lockState is 2 ignores the tap without any message. Other lock
        // states continue.
        if (bean.isShowLock) {
            if (2 == bean.lockState) {
                return
            }
        }

        // When a task has an ended playback, the selected record is applied first, so the
        // watch-count check that follows reads that record's remaining views.
        val isRecordPlaying = bean.hasEndedPlayback()
        if (isRecordPlaying) {
            bean.applySelectedRecord()
            //端点回看观看次数不够时点击提示
            if (bean.getAvailWatchTimes()==0) {
                // With no host activity the method returns without a dialog. The same pattern is
                // used before every showErrorDialog below.
                val app = activity ?: return
                mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.exceed_watch_times) )
                return
            }
        } else if (bean.isTaskType(8) ||
            bean.isTaskType(4) ||
            bean.isTaskType(7) ||
            bean.isTaskType(2) || bean.isPlayback()
        ) {
            if(bean.getAvailWatchTimes() == 0) { //回看次数不够时点击提示
                val app = activity ?: return
                mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.exceed_watch_times) )
                return
            }
        }

        //如果连线发言时普通学生不能进入
        val isOnlineSpeakCourse =
            bean.isTaskType(4) ||
                    bean.isTaskType(5) ||
                    bean.isTaskType(6)
        val loginResp: LoginResp? = LoginRespUtil.getUser()
        // Normal students cannot open task types 4, 5 or 6. The alert is created once and shown
        // only when not already visible, so repeated taps do not stack dialogs.
        if (loginResp?.isNormalStudent() == true && isOnlineSpeakCourse) {
            if (mSimplealertDialog == null) {
                mSimplealertDialog = SimplealertDialog(
                    context,
                    R.string.dialog_default_title,
                    R.string.tips_normal_stu_no_tlm,
                    R.string.commonui_ok
                )
            }
            if (mSimplealertDialog != null && mSimplealertDialog?.isShowing() == false) {
                mSimplealertDialog?.show()
            }
            return
        }

        // A forbidden task stops here for every role, before any time check.
        if (bean.isViewForbidden()) {
            val app = activity ?: return
            mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.course_exited_play_tip) )
            return
        }

        // Task types 2 and 3 take the playback branch below. All other types take this branch,
        // where only students are held to the start and end times.
        if (!bean.isTaskType(2) && !bean.isTaskType(3)) {
            if (LoginRespUtil.isStudent()) {
                if (bean.isTaskType(6)) {
                    // For type 6, a future start time gives a toast with the start formatted as
                    // month-day hour:minute. A validTime of 0 or less means no deadline; a
                    // positive validTime in the past stops play.
                    if (bean.startTime > System.currentTimeMillis()) {
                        ToastUtil.showShort(
                            context,
                            String.format(
                                getString(R.string.tip_not_begin),
                                TimeFormatUtil.formatDate(
                                    bean.startTime,
                                    "MM-dd HH:mm"
                                )
                            )
                        )
                        return
                    }
                    if (bean.validTime > 0 && bean.validTime < System.currentTimeMillis()) {
                        YXTLog.i(
                            TAG, "homework expired, validTime:"
                                    + bean.validTime
                        )
                        ToastUtil.showShort(
                            context,
                            String.format(getString(R.string.course_expired))
                        )
                        return
                    }
                } else {
                    // Other types are checked in this order: start time, then task and record
                    // expiry for type 7 or playback tasks, then endTime. The first check that
                    // fails shows its message and returns.
                    if (bean.startTime > System.currentTimeMillis()) {
                        ToastUtil.showShort(
                            context,
                            String.format(
                                getString(R.string.tip_not_begin),
                                TimeFormatUtil.formatDate(
                                    bean.startTime,
                                    "MM-dd HH:mm"
                                )
                            )
                        )
                        return
                    }

                    if (bean.isTaskType(7) || bean.isPlayback()) {
                        if (checkCourseValidTimeExpired(
                                bean
                            )
                        ) {
                            return
                        }
                    }

                    // An endTime of 0 is treated as unset. A past endTime shows the replay-expired
                    // text for type 7 and the general expired text otherwise.
                    if (bean.endTime > 0L && bean.endTime < System.currentTimeMillis()) {
                        YXTLog.i(
                            TAG, "course expired, endTime:"
                                    + bean.endTime
                        )
                        val app = activity ?: return
                        mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(if(bean.isTaskType(7))R.string.history_class_replay_expired else R.string.course_expired))
                        return
                    }
                }
            }
            // A task that no longer needs study asks for confirmation first, and play starts only
            // from the positive button.
            if (!bean.getNeedStudy()) {
                showLearnMasteredDialog { dialog: DialogInterface?, which: Int ->
                    mViewModel.playTask(requireActivity(), node)
                }
            } else {
                mViewModel.playTask(requireActivity(), node)
            }
        } else {
            // For types 2 and 3 with an ended playback, only task and record expiry are checked,
            // with no start or end time, before the same mastery confirmation.
            if (bean.hasEndedPlayback()) {
                if (checkCourseValidTimeExpired(
                        bean
                    )
                ) {
                    return
                }
                if (!bean.getNeedStudy()) {
                    showLearnMasteredDialog { dialog: DialogInterface?, which: Int ->
                        mViewModel.playTask(requireActivity(), node)
                    }
                } else {
                    mViewModel.playTask(requireActivity(), node)
                }
            } else {
                // 没有录播，且课程已结束
                if (bean.getRecordType() <= 0 && bean.endTime > 0L && bean.endTime < System.currentTimeMillis()) {
                    // This runs when recordType is 0 or less and endTime has passed. A non-null
                    // empty records list means the task has no replay; a null or non-empty list is
                    // reported as expired. For example, records = [] shows the no-replay message,
                    // and records = null shows the expired message.
                    if (bean.records != null && bean.records.isEmpty()) {//没有回放
                        YXTLog.i(TAG, "course no replay:" + bean.endTime)
                        val app = activity ?: return
                        mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.course_no_replay) )
                        return
                    } else {
                        YXTLog.i(TAG, "course end, endTime:" + bean.endTime)
                        val app = activity ?: return
                        mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.course_expired) )
                        return
                    }
                }
                // Playback tasks that reach this point still pass the task and record expiry check
                // before playing.
                if (bean.isPlayback()) {
                    if (checkCourseValidTimeExpired(
                            bean
                        )
                    ) {
                        return
                    }
                }
                if (!bean.getNeedStudy()) {
                    showLearnMasteredDialog { dialog: DialogInterface?, which: Int ->
                        mViewModel.playTask(requireActivity(), node)
                    }
                } else {
                    mViewModel.playTask(requireActivity(), node)
                }
            }
        }
    }

    /**
     * Returns true when the task must not play. Task expiry is checked before record expiry, so a
     * task with both expired shows the general expired text.
     */
    private fun checkCourseValidTimeExpired(bean: CourseTaskBean): Boolean {
        if (bean.isTaskExpired()) { // 课件是否过期
            YXTLog.i(
                TAG, "course task expired, validTime:"
                        + bean.validTime
            )
            // true is returned even without an activity, so the caller still stops, just without a
            // dialog.
            val app = activity ?: return true
            mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.course_expired) )
            return true
        }
        if (bean.isRecordExpired()) { // 回放是否过期
            YXTLog.i(
                TAG, "history class replay expired, recordValidTime:"
                        + bean.records?.firstOrNull()?.validTime
            )
            val app = activity ?: return true
            mViewModel.showErrorDialog(app, MainApplication.getApplication().getApplicationContext().getString(R.string.history_class_replay_expired) )
            return true
        }
        return false
    }

    /**
     * Builds a fresh popup for one task and places it next to the tapped view, below the view when
     * there is room and above it otherwise.
     */
    private fun showPopWindow(view: View, bean: CourseTaskBean) {
        val popView: View = LayoutInflater.from(mContext)
            .inflate(R.layout.pop_material_function, null)
        manageShare(popView, bean)
        (popView.findViewById<View>(R.id.tv_progress)).setOnClickListener { view ->
            mPopupWindow?.dismiss()
            showProgressFragment(bean)
        }
        val fileCommon = bean.fileCommon
        // The report item appears only when the task file's aiStatus is 2, and the download item
        // only when the task can be downloaded.
        if (fileCommon != null && 2 == fileCommon.aiStatus) {
            (popView.findViewById<View>(R.id.tv_reporter)).visibility = View.VISIBLE
        }

        if (bean.canDownload()) {
            (popView.findViewById<View>(R.id.tv_download)).visibility = View.VISIBLE
        }

        (popView.findViewById<View>(R.id.tv_reporter)).setOnClickListener { view ->
            mPopupWindow?.dismiss()
            // The group id is turned into a string by concatenation with an empty string before
            // building the report URL.
            val url = SingleUrlGetter.aiReporter(mContext, bean.fileId, "" + mGroupId)
            val dialog = TTestReportDialogWeb(activity, url, true)
            dialog.show()
        }

        (popView.findViewById<View>(R.id.tv_download)).setOnClickListener { view ->
            mPopupWindow?.dismiss()
            FileUtil.downLoadFile(mContext, bean.title, bean.fileCommon?.location, bean.fileCommon?.locationPath)
        }

        mPopupWindow = PopupWindow()
        mPopupWindow!!.contentView = popView
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Measuring with (0, 0), which is UNSPECIFIED for both sides, gives the popup's natural
        // size before it is shown, so the space check and the offsets can use it.
        popView.measure(0, 0)
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // The room below is the screen height minus the view's top y. For example, with a screen
        // height of 2000, a view at y 1800 and a popup 300 tall, 200 is not more than 300, so the
        // popup opens above.
        if (FontUtil.getScreenHeight(mContext) - location[1] > popView.measuredHeight) {
            // 下方空间足够时显示在按钮下方，否则显示在上方
            mPopupWindow!!.showAtLocation(
                view,
                Gravity.TOP or Gravity.START,
                location[0] - popView.measuredWidth + view.width + ViewUtil.dp2px(
                    mContext,
                    26f
                ),
                location[1] + view.measuredHeight
            )
        } else {
            // Above placement shifts the popup left by its own width plus 44 dp back, and lifts it
            // by its height less 44 dp.
            mPopupWindow!!.showAtLocation(
                view, Gravity.TOP or Gravity.START, location[0] - popView.measuredWidth + ViewUtil.dp2px(
                    mContext, 44f
                ),
                location[1] - popView.measuredHeight + ViewUtil.dp2px(mContext, 44f)
            )
        }
    }

    private fun manageShare(
        popView: View,
        bean: CourseTaskBean
    ) {
        // The share item is shown or hidden from canShare, and its click always closes the current
        // popup before opening the share dialog.
        if (bean.canShare()) {
            (popView.findViewById<View>(R.id.share_course)).visibility = View.VISIBLE
        } else {
            (popView.findViewById<View>(R.id.share_course)).visibility = View.GONE
        }
        (popView.findViewById<View>(R.id.share_course)).setOnClickListener { view ->
            mPopupWindow?.dismiss()
            showShareFragment(bean)
        }
    }

    private fun showShareFragment(bean: CourseTaskBean) {
        // A new share dialog is made on every call and shown on the parent fragment manager with
        // the tag "course_task".
        mClassShareDialogFragment = ClassShareDialogFragment.getInstance(bean)
        mClassShareDialogFragment?.show(getParentFragmentManager(), "course_task")
    }

    private fun showProgressFragment(bean: CourseTaskBean) {
        val isRecordPlaying = bean.hasEndedPlayback()
        // The record file id is the task's fileId only when there is no ended playback but the
        // records list is non-empty. Otherwise it is an empty string.
        val recordFileId =
            if (!isRecordPlaying && bean.records != null && bean.records.isNotEmpty()) {
                bean.fileId.toString()
            } else {
                ""
            }
        // Tablets open the statistics page in a new activity. Phones push ProgressFragment into
        // cl_container with back-stack support, passing the fragment currently in that container.
        if (DeviceUtil.isPad()) {
            enterStatistic(recordFileId, bean)
        } else {
            FragmentUtils.addBack(parentFragmentManager, R.id.cl_container, ProgressFragment.newInstance(mGroupId, mPackageId, bean.id, recordFileId, bean.title), getParentFragmentManager().findFragmentById(
                R.id.cl_container
            ) as BaseWebViewFragment?)
        }
    }

    private fun enterStatistic(recordFileId: String, bean: CourseTaskBean) {
        val intent = Intent(getContext(), FragmentContainerActivity::class.java)
        intent.putExtra("no_title_bar", true)
        intent.putExtra("fragment_content", "fragment_statistic")
        // The URL's type argument is 0 for task type 1 and 1 for every other type.
        intent.putExtra(
            "statistic_url", SingleUrlGetter.courseLearnStatisticsUrl(
                mContext,
                bean.fileId.toString(),
                if (bean.isTaskType(1)) 0 else 1,
                bean.title.toString(),
                mGroupId, bean.id, mPackageId, recordFileId
            )
        )
        startActivity(intent)
    }

    private var mLearnMasteredDialog: CommonDialog? = null
    /**
     * A new dialog replaces the stored one on each call. Cancel does nothing, and only the
     * positive button runs the given listener.
     */
    private fun showLearnMasteredDialog(listener: DialogInterface.OnClickListener) {
        mLearnMasteredDialog = CommonDialog.Builder(requireContext())
            .setTitle(requireContext().getString(R.string.tip_learn_mastered))
            .setNegativeButton(mContext.getString(R.string.commonui_cancel)) { dialog: DialogInterface?, which: Int -> }
            .setPositiveButton(mContext.getString(R.string.commonui_ok), listener)
            .create()
        mLearnMasteredDialog?.show()
    }

    private fun downloadVideo(activity: AppCompatActivity, bean: CourseTaskBean?) {
        // Used from the player when a task cannot be downloaded as a file. It queues a local-cache
        // download with file type 4. A null bean gives a request with null ids.
        val request = LocalCacheRequest(
            fileId = bean?.fileId,
            fileType = 4,
            packageId = bean?.packageId
        )
        // Both outcomes are reported as a toast dialog on the player activity passed in, not on
        // this fragment's host.
        LocalCacheUtil.getInstance().download(
            request,
            object : LocalCacheUtil.OnStartDownloadListener {
                override fun onStartSuccess() {
                    ToastUtil.showToastDialog(activity, R.string.download_toast_file_added)
                }

                override fun onStartFailed(msg: String?) {
                    ToastUtil.showToastDialog(activity, R.string.network_failed)
                }
            }
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_back -> {
                // Back pops the parent fragment manager's stack, which undoes the
                // FragmentUtils.addBack that opened a page in cl_container.
                this.parentFragmentManager.popBackStack()
            }
            R.id.iv_more -> {
                // The detail popup is created once and toggled on each tap. Its callback reloads
                // the list whatever value it receives.
                if (mCourseDetailPopupView == null) {
                    mCourseDetailPopupView = CourseDetailPopupView(requireContext())
                }
                if (mCourseDetailPopupView?.isShowing() == true) {
                    mCourseDetailPopupView?.dismiss()
                } else {
                    mCourseDetailPopupView?.show(mCourseTaskBinding.head.ivMore) { isStudyMastered ->
                        loadData()
                    }
                }
            }
            R.id.tv_show_mastered -> {
                // The hide-mastered preference is set to false for one second, and the reload is
                // started inside that window. Then the preference is set back to true, while the
                // view model is told to show all mastered items for now.
                SpUtil.setHideCourseMastered(false)
                loadData()
                Handler(Looper.getMainLooper()).postDelayed({
                    SpUtil.setHideCourseMastered(true)
                }, 1000)
                mViewModel.mShowAllMasteredTemp = true
            }
            R.id.prompt_button -> {
                // Students always get the student tip. Other users get a tip that depends on
                // whether the study count is shown.
                val tipStringId = if(LoginRespUtil.isStudent()){
                    R.string.tip_course_refresh_interval_student
                }else if(CourseUtil.needShowCourseStudyCount()){
                    R.string.tip_course_refresh_interval
                }else{
                    R.string.tip_course_refresh_interval_no_study_count
                }
                DialogUtil.showIKnownDialog(requireContext(), R.string.tip, tipStringId)
            }
        }
    }

    /**
     * Connects row callbacks from the list holders to this fragment's play, expand and more
     * handlers.
     */
    private val mExpandableListener: ExpandableViewHolder.Listener = object : ExpandableViewHolder.Listener {
        override fun onPlay(node: ExtendedNode<CourseTaskBean>) {
            onClickPlay(node)
        }

        override fun onFlex(node: ExtendedNode<CourseTaskBean>) {
            // Only type 1 nodes expand or collapse, and taps on other nodes are ignored.
            if (!node.data.isTaskType(1)) {
                return
            }
            if (node.isExtended) {
                node.isExtended = false
            } else {
                node.isExtended = true
            }
            // Reposting the same list makes the list observer run again: it refreshes the helper
            // so the changed isExtended takes effect, and repeats the server check.
            mViewModel.mCourseTaskList.postValue(mViewModel.mCourseTaskList.value)
        }

        override fun onMore(v: View, bean: CourseTaskBean) {
            onClickMore(v, bean)
        }
    }

    private val mEventListener = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: PlayerCloseEvent) {
            // Player-close progress is applied only for students. The closing bean is stored
            // before applyPlayerCloseProgress is called.
            if (!LoginRespUtil.isStudent()) {
                return
            }

            val data = event.data
            mViewModel.mPlayerCloseBean = data
            mViewModel.applyPlayerCloseProgress()
        }

        // Only the refresh-after-PiP-close sync event reloads the list, and other sync events are
        // ignored.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: SyncEvent) {
            // 关闭画中画窗口后，刷新我的同步课程列表
            if (SyncEvent.REFRESH_DATA_AFTER_CLOSE_PIP == event) {
                loadData()
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: PlayerClickEvent) {
            // The player activity from the event is kept, so downloads and collect results use the
            // player's context and lifecycle. The task looked up by id may be null.
            mPlayerActivity = event.activity

            val option = event.data
            val bean = mViewModel.getCourseTaskById(option.id)
            when (option.name) {
                "playerDownload" -> {
                    // Tasks that can be downloaded are saved as files directly. Anything else,
                    // including a null task, goes through the local-cache download.
                    if (bean != null && true == bean.canDownload()) {
                        FileUtil.downLoadFile(mPlayerActivity, bean.title, bean.fileCommon?.location, bean.fileCommon?.locationPath)
                    } else {
                        downloadVideo(mPlayerActivity, bean)
                    }
                }
                "playerCollect" -> {
                    // 取消收藏
                    if (option.status <= 0) {
                        // A status of 0 or less removes the favourite and anything higher adds it.
                        // The list redraws only when the returned LiveData reports true.
                        mViewModel.uncollect(bean?.privateId, bean?.fileCommon?.favId)
                            .observe(mPlayerActivity) { success: Boolean? ->
                                if (true == success) {
                                    mRecyclerViewHelper?.getExtendedRecyclerAdapter()?.notifyDataSetChanged()
                                }
                            }
                    }
                    // 添加收藏
                    else {
                        mViewModel.addCollect(bean?.privateId, bean?.fileId, bean?.packageId)
                            .observe(mPlayerActivity) { success: Boolean? ->
                                if (true == success) {
                                    mRecyclerViewHelper?.getExtendedRecyclerAdapter()?.notifyDataSetChanged()
                                }
                            }
                    }
                }
                else -> {}
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: ErrorEvent) {
            // Only the not-speaker rejection shows a tip, and other error events are ignored here.
            if (ErrorEvent.COURSE_NOT_SPEAKER_REJECT == event) {
                showTipUnablePlay(context?.getString(R.string.no_speaker_can_enter))
            }
        }
    }

    companion object {
        /**
         * simpleName is nullable for some classes, so TAG is a String? passed straight into the
         * log calls.
         */
        private val TAG = CourseTaskFragment::class.simpleName
        /**
         * Compared with the view model's custom-learn value: CUSTOM_LEARN_OPEN shows the more
         * button, and CUSTOM_LEARN_CLOSE is the default given to row holders.
         */
        const val CUSTOM_LEARN_CLOSE = 0
        const val CUSTOM_LEARN_OPEN = 1
    }
}
