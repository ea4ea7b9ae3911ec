/*
 * Shows a class's question threads in a pull-to-refresh list, with status tabs (all, answered,
 * unanswered), a follow-up-only filter for teachers and assistants, and a search box with a
 * history panel. Every reload goes through loadOrSearchQa, which either searches by the box text
 * or loads the first page. Results come back through QaViewModel LiveData: mQaList and mStudentIds
 * are checked against each other to flag threads whose student has left the class before the
 * adapter is filled, and mErrorHandler moves the StateLayout between loading, empty and content.
 * The class must be passed in the arguments under "class_message", since many steps dereference it
 * with !!.
 */
package com.briretix.student.lib.clazz.qa.list

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.ErrorHandle
import cn.briretix.yxt.base.LoadingHandle
import cn.briretix.yxt.base.NetWorkErrorHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.dialog.SingleOperationDialog
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.commonui.dialog.DialogUtil
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.ask.TeacherCourseEntity
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.qa.QaViewModel
import com.briretix.student.lib.clazz.qa.ask.SAskActivity
import com.briretix.student.lib.clazz.qa.ask.SAskWithCourseDialog
import com.briretix.student.lib.clazz.qa.ask.SelectCourseTeacherDialog
import com.briretix.student.lib.clazz.qa.ask.SelectCourseTeacherDialogType
import com.briretix.student.lib.clazz.qa.detail.PadQaDetailFragment
import com.briretix.student.lib.clazz.qa.detail.PhoneQaDetailActivity
import com.briretix.student.lib.clazz.student.invite.ClassNotStartDialog
import com.briretix.student.lib.clazz.util.ClassUtil
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

/**
 * Acts as its own listener for clicks, list item taps, pull-to-refresh and reaching the last row,
 * so all of these are wired to this instance in onViewCreated.
 */
class QaListFragment : BaseWebViewFragment(), View.OnClickListener, AdapterView.OnItemClickListener,
    PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Switches between the loading, empty and content states in answer to mErrorHandler; being
     * lateinit, it must not be touched before onViewCreated.
     */
    lateinit var mSlLayout: StateLayout

    private var mLvQa: PullToRefreshListView? = null
    private var mFlLayout: FrameLayout? = null
    private var mClSearchHistory: View? = null

    /**
     * Rows currently shown; the more_image branch of onClick indexes it by the row's tag, so it
     * has to stay in step with the adapter data.
     */
    var mQaList: MutableList<QAListEntity> = ArrayList()
    var recv: BroadcastReceiver? = null
    private var qaListEntityList: java.util.ArrayList<QAListEntity>? = null

    var mEtSearch: EditText? = null
    var mIvSearchEtDel: View? = null
    var popWindow: PopupWindow? = null
    /**
     * Highlighted tab; starts on "all", and teachers and assistants are moved to the unanswered
     * tab in onViewCreated.
     */
    private var mSelectId = R.id.tv_all_qa
    /**
     * Status code sent with every load or search; only setStatus changes it.
     */
    private var mStatus = QA_ALL
    val mQaViewModel: QaViewModel by lazy { QaViewModel() }
    private val mClassGroupViewModel: ClassGroupViewModel by lazy { ClassGroupViewModel() }
    private var sAskWithCourseDialog: SAskWithCourseDialog? = null

    private var qaAdapter: QaListAdapter? = null
    private var qaListEntity: QAListEntity? = null
    private var entity: TeacherGroupEntity? = null
    private var mRvHistory: RecyclerView? = null
    private var mSearchAdapter: SearchHistoryAdapter? = null
    /**
     * Set once a search is requested; it picks the empty-state image and stops paging in
     * onLastItemVisible.
     */
    private var mIsSearch = false
    /**
     * Mirrors the follow-up checkbox and is passed to every load and search request.
     */
    private var mOnlyFollowUp = false
    private var mIvHistoryClear: ImageView? = null
    var mIsNonClassTeacher: Boolean? = false
    var no_content: View? = null

    override fun getName(): String {
        return "新问题"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * The receiver is registered here, before any view exists, so refresh broadcasts are routed to
     * loadOrSearchQa. The class validity is copied into MainApplication.isClassValid, which the
     * phone row dialog reads later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBroadcast()
        entity = arguments?.getSerializable("class_message") as TeacherGroupEntity?
        MainApplication.isClassValid = entity!!.isValid
    }

    private fun initBroadcast() {
        // Reloads when another screen reports a change to questions; going through loadOrSearchQa
        // keeps an active search in place.
        recv = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if ("get_qa_success" == action || "get_qa_detail" == action
                    || "qa_quote_success" == action || "hide_qa" == action
                    || ACTION_REFRESH_QA == action
                ) {
                    // Loading is shown first so the StateLayout covers the list while the request
                    // runs.
                    mQaViewModel.showLoading()
                    loadOrSearchQa()
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("action show news tutor")
        filter.addAction("get_question")
        filter.addAction("deal_qa_error_stu_list")
        filter.addAction(ACTION_REFRESH_QA)
        filter.addAction("hide_qa")
        filter.addAction("hide_qa_fail")
        filter.addAction("qa_quote_success")
        filter.addAction("get_qa_detail")
        filter.addAction("get_qa_success")

        // Registered with the YxtBroadcast permission, so broadcasts are delivered only from
        // senders that hold it.
        context?.registerReceiver(recv, filter, YxtBroadcast.getPermissionToken(), null)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Unregisters the receiver and drops the phone row dialog, so a new dialog is built against
     * the next view.
     */
    override fun onDestroyView() {
        if (recv != null) {
            context?.unregisterReceiver(recv)
            recv = null
        }
        if (null != morePhoneDialog) {
            if (null != morePhoneDialog) morePhoneDialog!!.dismiss()
            morePhoneDialog = null
        }
        super.onDestroyView()
    }

    override fun onPause() {
        // Closes the pad row popup so it does not stay on screen after the fragment is left.
        if (popWindow != null && popWindow!!.isShowing) {
            popWindow!!.dismiss()
        }
        super.onPause()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_class, container, false)
    }

    /**
     * Finds and wires the views, attaches the LiveData observers, and only then starts the first
     * load, so that the first results already have observers to reach.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (recv == null) initBroadcast()
        mSlLayout = view.findViewById(R.id.sl_error)
        mSlLayout.setEmptyImage(R.drawable.bg_empty_homework)
        mEtSearch = view.findViewById(R.id.et_search)
        mEtSearch?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        // The search box starts unfocusable with the keyboard hidden; tapping it (et_search in
        // onClick) makes it focusable again.
        cancleSearch()
        mClSearchHistory = view.findViewById(R.id.cl_search_history)
        mClSearchHistory?.visibility = View.GONE
        mIvSearchEtDel = view.findViewById(R.id.iv_search_del)
        mIvSearchEtDel?.setOnClickListener(this)
        val tvAskQa: View? = view.findViewById<View>(R.id.ll_ask_qa)
        tvAskQa?.setOnClickListener(this)

        // On pads the ask button is only dimmed when the current time is outside the class window;
        // it stays clickable, and the ll_ask_qa branch of onClick shows a dialog instead.
        if ((ClassUtil.classEndTime(entity!!) < System.currentTimeMillis()
                    || ClassUtil.classStartTime(entity!!) > System.currentTimeMillis())
            && DeviceUtil.isPad()
        ) {
            tvAskQa?.alpha = 0.5f
        }
        // active == 2 gets the same dimming, matching the check made on click.
        if (entity != null && entity!!.active == 2 && DeviceUtil.isPad()) {
            tvAskQa?.alpha = 0.5f
        }
        // 既是学生又不是老师
        val loginResp = LoginRespUtil.getUser()
        // Normal students get a dimmed button that can no longer be clicked.
        if (loginResp != null && loginResp.isNormalStudent) {
            tvAskQa?.alpha = 0.5f
            tvAskQa?.isClickable = false
        }


        view.findViewById<View>(R.id.iv_search_del)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_cancel)?.setOnClickListener(this)
        view.findViewById<View>(R.id.cl_search)?.setOnClickListener(this)
        // The search container is made clickable only while the search box has focus; see the
        // focus listener below.
        view.findViewById<View>(R.id.cl_search)?.isClickable = false
        mRvHistory = view.findViewById(R.id.rv_search)
        if (mRvHistory != null) {
            // Flexbox lays the history entries out left-aligned, wrapping onto new lines.
            val layoutManager = FlexboxLayoutManager(mRvHistory!!.context)
            layoutManager.justifyContent = JustifyContent.FLEX_START
            mRvHistory!!.layoutManager = layoutManager
            mSearchAdapter = SearchHistoryAdapter()
            mRvHistory!!.adapter = mSearchAdapter
        }
        // Tapping a history entry fills the box and searches at once, without waiting for the
        // keyboard search key.
        mSearchAdapter?.mItemClickListener =
            object : SearchHistoryAdapter.OnItemClickListener {
                override fun onItemClick(v: View, content: String) {
                    mEtSearch?.setText(content)
                    mQaViewModel.showLoading()
                    searchQa(content)
                }
            }

        mLvQa = view.findViewById(R.id.lv_qa)
        if (mLvQa != null) {
            val itemRef = mLvQa
            // The fragment is the adapter's listener; the more_image branch of onClick expects the
            // clicked view to carry its row index under R.id.tag_position.
            qaAdapter = QaListAdapter(itemRef!!.context)
            qaAdapter!!.setValid(entity!!.isValid)
            qaAdapter!!.setListener(this)
            // isNonClassTeacher is evaluated once here, so a later change of user or class is not
            // reflected.
            qaAdapter!!.setNonClassTeacher(isNonClassTeacher)
            itemRef.setAdapter(qaAdapter)
            itemRef.setOnItemClickListener(this)
            itemRef.setOnRefreshListener(this)
            itemRef.setOnLastItemVisibleListener(this)
        }
        // Teachers and assistants get no ask button and start on the unanswered tab; setStatus
        // changes mStatus away from QA_ALL and so starts a load right away.
        if (LoginRespUtil.isTeacherOrAssistant()) {
            view.findViewById<View>(R.id.ll_ask_qa)?.let {
                it.visibility = View.GONE
                mSelectId = R.id.tv_unqa
                setStatus(QA_UN)
                setSelectId(R.id.tv_unqa)
            }
        }
        // Each thread is marked as exited when its studentId is not in the class roster. For
        // example, with roster {11, 12}, a thread from student 13 gets isExitedClass = true.
        // Nothing is shown until both lists are non-empty.
        mQaViewModel.mQaList.observe(viewLifecycleOwner) { list ->
            mLvQa?.onRefreshComplete()
            val studentIds = mQaViewModel.mStudentIds.value
            if (studentIds.isNullOrEmpty() || list.isNullOrEmpty()) return@observe
            list.forEach {
                if (studentIds.contains(it.thread.studentId.toLong())) {
                    it.thread.isExitedClass = false
                } else {
                    it.thread.isExitedClass = true
                }

            }
            showQAList(list)
        }
        // Covers the other arrival order: when the roster lands after the questions, the flags are
        // recomputed and mQaList is posted again so the observer above renders it.
        mQaViewModel.mStudentIds.observe(viewLifecycleOwner) { list ->
            val qaList = mQaViewModel.mQaList.value
            if (list.isNullOrEmpty() || qaList.isNullOrEmpty()) return@observe
            qaList.forEach {
                if (list.contains(it.thread.studentId.toLong())) {
                    it.thread.isExitedClass = false
                } else {
                    it.thread.isExitedClass = true
                }
            }
            mQaViewModel.mQaList.postValue(qaList)
        }
        mQaViewModel.mErrorHandler.observe(viewLifecycleOwner) { eh ->
            when (eh) {
                is LoadingHandle -> {
                    mSlLayout.showLoading()
                }

                is EmptyHandle -> {
                    // A search that finds nothing gets the search image; an empty class list gets
                    // the homework image.
                    if (mIsSearch) {
                        mSlLayout.setEmptyImage(R.drawable.bg_empty_search)
                    } else {
                        mSlLayout.setEmptyImage(R.drawable.bg_empty_homework)
                    }
                    mSlLayout.showEmpty(eh.msg)
                    // The empty view's background follows the device type, so it blends with the
                    // pad and phone layouts.
                    mSlLayout.getmEmptyView()
                        .setBackgroundColor(
                            Color.parseColor(
                                if (DeviceUtil.isPad()) "#f2f4f7"
                                else "#F9FAFB"
                            )
                        )
                    // The rows are cleared so old results do not remain under the empty view.
                    showQAList(ArrayList<QAListEntity>())
                    mLvQa?.onRefreshComplete()
                }

                is ContentHandle -> {
                    mLvQa?.visibility = View.VISIBLE
                    mSlLayout.showContent()
                    mLvQa?.onRefreshComplete()

                }

                is NetWorkErrorHandle -> {
                    mLvQa?.onRefreshComplete()
                }

                is ErrorHandle -> {
                    mLvQa?.onRefreshComplete()
                }
            }
        }

        // Fires after the history changes, for example after clearSearchHistory, and refreshes
        // both the entries and the clear icon.
        mQaViewModel.mQaHistory.observe(viewLifecycleOwner) { list ->
            mSearchAdapter?.setData(list!!)
            showOrHideHistoryClear(list!!)
        }
        mEtSearch?.setOnClickListener(this)
        mEtSearch?.addTextChangedListener(object : TextWatcher {
            // Typing only toggles the delete icon; a search starts from the keyboard action.
            // Emptying the box reloads the unfiltered first page.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isNotEmpty()) {
                        mIvSearchEtDel?.visibility = View.VISIBLE
                    } else {
                        mIvSearchEtDel?.visibility = View.GONE
                        mIsSearch = false
                        mQaViewModel.showLoading()
                        loadData()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Gaining focus opens the history panel and the cancel button, loads the history and raises
        // the keyboard; losing focus hides the panel and the cancel button.
        mEtSearch?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                view.findViewById<View>(R.id.cl_search_function)?.isSelected = true
                mClSearchHistory?.visibility = View.VISIBLE
                view.findViewById<View>(R.id.tv_cancel)?.visibility = View.VISIBLE
                view.findViewById<View>(R.id.cl_search)?.isClickable = true
                loadHistoryData()
                ViewUtil.showKeyboardWithWindowFocusCheck(mEtSearch, activity, context)
            } else {
                mClSearchHistory?.visibility = View.GONE
                view.findViewById<View>(R.id.tv_cancel)?.visibility = View.GONE
                view.findViewById<View>(R.id.cl_search)?.isClickable = false
            }
            mClSearchHistory?.isSelected = hasFocus
        }
        // The keyboard search key goes through loadOrSearchQa, so an empty box reloads the plain
        // list instead of searching.
        mEtSearch?.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mQaViewModel.showLoading()
                loadOrSearchQa()
                return@OnEditorActionListener true
            }
            false
        })
        mIvHistoryClear = view.findViewById<View>(R.id.iv_history_clear) as ImageView?
        mIvHistoryClear?.setOnClickListener(this)

        view.findViewById<View>(R.id.tv_all_qa)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_qaed)?.setOnClickListener(this)
        view.findViewById<View>(R.id.tv_unqa)?.setOnClickListener(this)
        // Applied after the listeners are set; mSelectId may already have been switched to tv_unqa
        // above.
        setSelectId(mSelectId)

        val onlyFollowUp = view.findViewById<CheckBox>(R.id.cb_only_follow_up)
        // Only teachers and assistants see the follow-up filter; toggling it reloads and keeps any
        // search text.
        if (LoginRespUtil.isTeacherOrAssistant()) {
            onlyFollowUp?.visibility = View.VISIBLE
            onlyFollowUp?.setOnCheckedChangeListener { buttonView, isChecked ->
                mOnlyFollowUp = isChecked
                mQaViewModel.showLoading()
                loadOrSearchQa()
            }
        }

        // Initial load: the roster and the first page of 10 for the current tab.
        mQaViewModel.showLoading()

        loadData()

        // 监听列表中问答问题-对话类型
        mQaViewModel.getUpdateAskItem().observe(viewLifecycleOwner) { pair ->
            qaAdapter?.updateAskType(pair.first, pair.second)
        }
    }

    /**
     * Single reload entry point. Non-empty box text means search; otherwise the keyboard is hidden
     * and the first page is loaded. For example, text "abc" calls searchQa("abc"), while empty
     * text calls loadData.
     */
    private fun loadOrSearchQa() {
        val searchContent = mEtSearch?.text.toString()
        if (!TextUtils.isEmpty(searchContent)) {
            searchQa(searchContent)
        } else {
            cancleSearch()
            loadData()
        }
    }

    /**
     * Asks for the first 10 matches (start 0, length 10) using the current tab and follow-up
     * filter; nothing happens without a class. mIsSearch then blocks paging.
     */
    private fun searchQa(content: String) {
        entity?.let {
            cancleSearch()
            mQaViewModel.searchQa(0, 10, mStatus, it.id, content, mOnlyFollowUp)
            mIsSearch = true
        }
    }

    /**
     * History is read directly from the view model whenever the box gains focus.
     */
    private fun loadHistoryData() {
        val list = mQaViewModel.getSearchHistory()
        mSearchAdapter?.setData(list)
        showOrHideHistoryClear(list)
    }

    /**
     * The clear icon is shown only when there is at least one history entry; null counts as empty.
     */
    private fun showOrHideHistoryClear(historyList: List<String>?) {
        if (historyList.isNullOrEmpty()) {
            mIvHistoryClear?.visibility = View.GONE
        } else {
            mIvHistoryClear?.visibility = View.VISIBLE
        }
    }

    /**
     * Clears all three tabs before marking one, so exactly one tab looks selected at a time.
     */
    private fun setSelectId(selectId: Int) {
        view?.findViewById<View>(R.id.tv_all_qa)?.isSelected = false
        view?.findViewById<View>(R.id.tv_qaed)?.isSelected = false
        view?.findViewById<View>(R.id.tv_unqa)?.isSelected = false
        view?.findViewById<View>(selectId)?.isSelected = true
        mSelectId = selectId
    }

    /**
     * When multi-teacher and the QA course option are both on, asking happens in
     * SAskWithCourseDialog on this screen, and nothing happens without a class or context.
     * Otherwise SAskActivity receives the class under "class_message".
     */
    private fun goToQuestionActivity() {
        val orgSetting = OrgSettingUtil.instance
        // 多老师 且 开启问答课程选项
        if (orgSetting.enableMultiTeacher() && orgSetting.enableQACourseOption()) {
            // 弹窗显示
            if (entity != null && context != null) {
                sAskWithCourseDialog = SAskWithCourseDialog(
                    requireContext(),
                    R.style.MyDialogStyle
                )
                sAskWithCourseDialog!!.show(entity!!)
                return
            }
            return
        }
        // 任意
        val intent = Intent(context, SAskActivity::class.java)
        intent.putExtra("class_message", entity)
        startActivity(intent)
    }

    /**
     * Replaces every row with the given list; a null list leaves the current rows as they are.
     * Stops the refresh spinner in either non-null case.
     */
    private fun showQAList(list: List<QAListEntity>?) {
        list ?: return
        mQaList.clear()
        mQaList.addAll(list)
        qaAdapter?.setData(mQaList)
        mLvQa?.onRefreshComplete()
    }

    /**
     * Requests the roster and the first page together, since the mQaList observer needs both
     * before it shows anything.
     */
    fun loadData() {
        entity?.let { clazz ->
            mQaViewModel.getClassStudents(clazz)
            mQaViewModel.loadDataQA(0, 10, mStatus, clazz.id, mOnlyFollowUp)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Hides the keyboard and leaves search mode, which restores paging and the homework
            // empty image.
            R.id.tv_cancel, R.id.cl_search -> {
                cancleSearch()
                mIsSearch = false
            }
            R.id.et_search -> {
                // Undoes the unfocusable state set by cancleSearch, so the focus listener can open
                // the history panel.
                mEtSearch!!.isFocusable = true
                mEtSearch!!.isFocusableInTouchMode = true
                mEtSearch!!.requestFocus()
            }

            // The cleared history arrives back through mQaHistory.
            R.id.iv_history_clear -> {
                mQaViewModel.clearSearchHistory()
            }
            R.id.iv_search_del -> {
                // Setting empty text fires afterTextChanged, which reloads the unfiltered list.
                mEtSearch?.setText("")
                cancleSearch()
                mIsSearch = false
            }
            // 提问
            R.id.ll_ask_qa -> {
                // A class whose end time has passed shows a dialog with its start date formatted
                // as yyyy-MM-dd, and the ask flow stops there.
                if (ClassUtil.classEndTime(entity!!) < System.currentTimeMillis()) {
                    ClassNotStartDialog(
                        context, TimeFormatUtil.getDate(
                            entity!!.activeStartMs,
                            "yyyy-MM-dd"
                        ), context?.getString(R.string.dialog_class_overdue_ask)
                    ).show()
                    return
                }
                // active == 2 is handled the same way as an expired class.
                if (entity != null && entity!!.active == 2) {
                    ClassNotStartDialog(
                        context, TimeFormatUtil.getDate(
                            entity!!.activeStartMs,
                            "yyyy-MM-dd"
                        ), context?.getString(R.string.dialog_class_overdue_ask)
                    ).show()
                    return
                }
                entity ?: return
                context ?: return
                // checkClassValidatyWithHint returns whether asking may go on; on true,
                // goToQuestionActivity chooses the dialog or the activity.
                mClassGroupViewModel.checkClassValidatyWithHint(requireContext(), entity!!).let {
                    if (it) {
                        goToQuestionActivity()
                    }
                }
            }
            R.id.more_image -> {
                // The adapter puts the row index into the tag; it indexes mQaList, which mirrors
                // the adapter data.
                val position = v.getTag(R.id.tag_position) as Int
                // 提问信息
                val qaList = mQaList[position]
                // On pads a popup is placed at the icon's screen position, offset 60 pixels down,
                // and offers delete and, when allowed, a change of ask type.
                if (DeviceUtil.isPad()) {
                    val inflater = LayoutInflater.from(context)
                    val showPopView = inflater.inflate(R.layout.popup_delete, null)
                    popWindow = PopupWindow(showPopView)
                    popWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    popWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    popWindow?.isOutsideTouchable = true
                    val location = IntArray(2)
                    v.getLocationOnScreen(location)
                    popWindow?.showAtLocation(
                        v,
                        Gravity.NO_GRAVITY,
                        location[0] - showPopView.measuredWidth,
                        location[1] + 60
                    )
                    showPopView.findViewById<View>(R.id.tv_delete)
                        .setOnClickListener { deleteConfirm(qaList.thread.id) }

                    val updateAskTypeView = showPopView.findViewById<View>(R.id.tv_update_ask_type)
                    // The ask-type entry only appears when enableUpdateAskType allows it for this
                    // row.
                    if (enableUpdateAskType(qaList)) {
                        updateAskTypeView.visibility = View.VISIBLE
                        updateAskTypeView.setOnClickListener {
                            // 修改问答类型
                            showUpdateAskTypeDialog(qaList, position)
                        }
                    } else {
                        updateAskTypeView.visibility = View.GONE
                    }
                } else {
                    // The phone dialog's callback receives the entity but not its position, so the
                    // index is kept in selectQaIdx for updateAskType.
                    selectQaIdx = position
                    // A single dialog is created on first use and reused for every row until
                    // onDestroyView clears it.
                    if (morePhoneDialog == null) {
                        morePhoneDialog =
                            SingleOperationDialog(
                                mContext, R.string.teacher_reply,
                                R.drawable.class_reply
                            )
                    }
                    // For an invalid class the dialog's operation and quote entries are hidden.
                    if (!MainApplication.isClassValid) {
                        morePhoneDialog?.hideOperationAndQuote()
                    }
                    //单选操作弹框
                    morePhoneDialog?.isReply = false
                    morePhoneDialog?.isQuote = false
                    morePhoneDialog?.isDelete = true
                    morePhoneDialog?.setUpdateAskType(enableUpdateAskType(qaList))
                    morePhoneDialog?.setLocationAndHeight(0)
                    morePhoneDialog?.setOperation(singleOperationListener, qaList)
                }
            }
            // setStatus reloads only if the tab actually changes; the highlight is updated in
            // every case.
            R.id.tv_all_qa -> {
                setStatus(QA_ALL)
                setSelectId(v.id)
            }
            R.id.tv_qaed -> {
                setStatus(QA_ED)
                setSelectId(v.id)
            }
            R.id.tv_unqa -> {
                setStatus(QA_UN)
                setSelectId(v.id)
            }
        }
    }

    /**
     * Requires a non-student user, an askType above 0 on the thread, and both org settings on. For
     * example, a teacher with askType 2 and both settings on gets true, and askType 0 gives false.
     */
    private fun enableUpdateAskType(qaListEntity: QAListEntity) : Boolean {
        if (LoginRespUtil.isStudent()) return false
        if (qaListEntity.thread.askType <= 0) return false
        val orgSetting = OrgSettingUtil.instance
        // 多老师 且 开启问答课程选项
        return orgSetting.enableMultiTeacher() && orgSetting.enableQACourseOption()
    }

    /**
     * Stays -1 until a phone row menu is opened; the dialog's updateAskType callback is ignored
     * while it is negative.
     */
    var selectQaIdx = -1
    /**
     * Offers types 1 and 2 with the thread's current type preselected, and sends an update only
     * when a different id is chosen. The row index travels with it, and updateAskItem then updates
     * that row.
     */
    private fun showUpdateAskTypeDialog(qaEntity: QAListEntity, index: Int) {
        popWindow?.dismiss()
        context?.let {
            val dialog = SelectCourseTeacherDialog(it, R.style.MyDialogStyle, object : SelectCourseTeacherDialog.Callback {
                override fun onSelected(type: SelectCourseTeacherDialogType, entity: TeacherCourseEntity?) {
                    entity?.let {
                        if (entity.id != qaEntity.thread.askType) {
                            // 更新
                            mQaViewModel.updateAskType(qaEntity.thread.id, entity.id, index)
                        }
                    }
                }
            })

            val data = listOf(
                TeacherCourseEntity(1, getString(R.string.ask_type_short)),
                TeacherCourseEntity(2, getString(R.string.ask_type_long))
            )
            // With an askType other than 1 or 2, nothing is preselected.
            val selected = data.firstOrNull() { it.id == qaEntity.thread.askType}

            dialog.show(SelectCourseTeacherDialogType.ASKTYPE, data, selected)
        }
    }

    /**
     * Confirming closes the popup and hides the thread; the list reloads when the LiveData
     * returned by hideQa emits, observed with the fragment as owner.
     */
    private fun deleteConfirm(qaId: Int) {
        DialogUtil.showSimpleDialog(
            mContext, R.string.tip, R.string.dialog_del_confirm,
            R.string.commonui_cancel, {
                popWindow?.dismiss()
            }, R.string.commonui_ok,
            {
                popWindow?.dismiss()
                mQaViewModel.hideQa(qaId).observe(this) {
                    mQaViewModel.showLoading()
                    loadOrSearchQa()
                }
            }
        )
    }


    /**
     * Focuses the given field and sets the window's keyboard mode to always visible, which affects
     * the whole activity window.
     */
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Making the box unfocusable also drops its focus, which runs the focus listener that hides
     * the history panel.
     */
    private fun cancleSearch() {
        mEtSearch?.isFocusable = false
        ViewUtil.hideKeyboard(activity)
        view?.findViewById<View>(R.id.cl_search_function)?.isSelected = false
    }

    private fun setStatus(status: Int) {
        // Selecting the current tab again does nothing, which avoids a duplicate load.
        if (mStatus == status) return
        mStatus = status
        mQaViewModel.showLoading()
        loadOrSearchQa()
    }

    /**
     * Opens the file player for the first detail entry; its id goes in as both the URL and the
     * file id, so detail must not be empty.
     */
    private fun enterPlayer(qaEntity: QAListEntity) {
        val intent = Intent()
        intent.putExtra(
            "p403url", qaEntity.detail[0].get_id()
        )
        intent.putExtra(
            "P403_COMMON_FILE_ID",
            qaEntity.detail[0].get_id()
        )
        intent.putExtra("p403title", qaEntity.thread.topic)
        // 主页面传值真实班级状态
        intent.putExtra("class_isvalid", entity!!.isValid)
        // 传递参数
        intent.putExtra("extra_qa", qaEntity)
        // 存到云盘 save 字段
        var saveUpime = ""
        try {
            // The save name joins student name, topic and MMdd update date. For example, "Ann",
            // "Math" and an update on 5 March give "Ann-Math0305".
            val saveJson = JSONObject()
            val loginResp = LoginRespUtil.getUser()
            saveJson.put("miniRootId", loginResp?.myMini)
            saveJson.put("type", 2)
            saveJson.put(
                "name",
                (qaEntity.thread.sname + "-" + qaEntity.thread.topic
                        + formatTime(qaEntity.thread.updateTime))
            )
            saveUpime = saveJson.toString()
        } catch (e: Exception) {
            e.toString()
            // If building the JSON fails, the player gets an empty save value.
            saveUpime = ""
        }
        intent.putExtra("saveUpime", saveUpime)
        WebWrapperUtil.startP403Player(activity, intent)
    }

    /**
     * Month and day, two digits each, in the device's default time zone.
     */
    private fun formatTime(time: Long): String {
        val date = Date(time)
        return SimpleDateFormat("MMdd", Locale.getDefault()).format(date)
    }


    private var morePhoneDialog: SingleOperationDialog? = null
    /**
     * Only delete and updateAskType act; the other operations have empty bodies.
     */
    private val singleOperationListener: SingleOperationDialog.SingleOperation = object : SingleOperationDialog.SingleOperation {
        override fun reply(qAListEntity: QAListEntity) {}

        override fun delete(qAListEntity: QAListEntity?) {
            qAListEntity?.run {
                // The thread id is read null-safely, and nothing is deleted without it.
                val qid = qAListEntity.thread?.id
                if (qid != null) {
                    deleteConfirm(qid)
                }
            }

        }

        override fun updateAskType(qAListEntity: QAListEntity?) {
            // Returns when no phone row was chosen or no entity came back.
            if (selectQaIdx < 0 || qAListEntity == null) return
            showUpdateAskTypeDialog(qAListEntity, selectQaIdx)
        }

        override fun operation() {}

        override fun share() {}

        override fun quote(qAListEntity: QAListEntity?) {}

        override fun download() {}
    }

    /**
     * 加载更多
     */
    private fun loadMore(start: Int, len: Int) {
        // Requests rows from start, len at a time, with the current tab and follow-up filter.
        entity?.let {
            mQaViewModel.loadDataQA(
                start,
                len,
                mStatus,
                entity!!.id,
                mOnlyFollowUp
            )
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The pull-to-refresh list counts its header row, so the adapter index is position minus
        // one.
        val qaEntity = qaAdapter!!.getItem(position - 1) as QAListEntity

        // 根据状态只读
        if (entity == null) return
        // On pads the detail fragment is added into fl_container with back navigation; on phones
        // an activity opens. In both cases editing is allowed only when the class is valid and the
        // student has not left.
        if (DeviceUtil.isPad()) {
            val old: Fragment? =
                fragmentManager?.findFragmentById(R.id.fl_container)
            FragmentUtils.addBack(
                requireFragmentManager(),
                R.id.fl_container,
                PadQaDetailFragment(qaEntity, entity!!.isValid && !qaEntity.thread.isExitedClass),
                old
            )
        } else {
            val intent = Intent(context, PhoneQaDetailActivity::class.java)
            intent.putExtra(
                "class_valid",
                entity!!.isValid && !qaEntity.thread.isExitedClass
            )
            intent.putExtra("qa_list_detail", qaEntity)
            startActivity(intent)
        }
        // For teachers and assistants a thread in status 6, and for other users one in status 9,
        // starts a reload 2 seconds after the detail opens, posted on the main thread's Handler.
        if ((((LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) && qaEntity.thread.status == 6) || ((!LoginRespUtil.isTeacherOrAssistant() && !LoginRespUtil.isAssistant()) && qaEntity.thread.status == 9))
        ) {
            // 2 秒后刷新列表
            Handler().postDelayed({
                mQaViewModel.showLoading()
                loadOrSearchQa()
            }, 2000)
        }
    }

    /**
     * Pull-to-refresh keeps any search active, because it goes through loadOrSearchQa.
     */
    override fun onRefresh(refreshView: PullToRefreshBase<ListView>) {
        loadOrSearchQa()
    }

    override fun onLastItemVisible() {
        // Searches are not paged.
        if (mIsSearch) return
        if (mQaList.size > 0) {
            // The next start is rounded up to a multiple of 10. For example, 23 rows give
            // ceil(2.3) = 3, so start 30; 20 rows give start 20, length 10.
            loadMore(ceil(qaAdapter!!.data.size.toDouble() / 10).toInt() * 10, 10)
        }
    }

    /**
     * 非班级老师的操作限制
     */
    private val isNonClassTeacher: Boolean
        get() {
            // True for a teacher or assistant whose user id differs from the class teacherId;
            // students always get false.
            if (LoginRespUtil.isTeacherOrAssistant()) {
                val loginResp = LoginRespUtil.getUser()
                if (loginResp?.id != entity?.teacherId) {
                    return true
                }
            }
            return false
        }

    /**
     * Status codes sent to the view model. ACTION_REFRESH_QA is public so that other screens can
     * broadcast a refresh.
     */
    companion object {
        private const val QA_ALL = 0
        private const val QA_ED = 1
        private const val QA_UN = 2
        const val ACTION_REFRESH_QA = "refresh_teacher_qa"
    }
}
