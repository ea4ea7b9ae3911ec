/*
 * The exams of a class (argument CLASS_MESSAGE, the class), as TestDataAdapter rows from
 * ExamListViewModel, pulled down to reload and up for the next page; the status row switches
 * between all, unfinished and finished exams. A teacher opens an exam's results
 * (TExamDetailActivity, or TExamDetailActivityPad on a pad), publishes a new exam, and from a row's
 * more button (ExamListOperationDialog) sees its report, recalls or deletes it; a student opens
 * the exam page (PublishOrDetail.goToExam), and from a marked or recalled exam's more button sees
 * its report.
 */
package com.briretix.student.lib.clazz.exam

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.ErrorHandle
import cn.briretix.yxt.base.NetWorkErrorHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupExamReq
import cn.briretix.yxt.http.api.response.ExamList
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.util.PublishOrDetail
import com.briretix.student.lib.clazz.view.ExamListOperationDialog
import com.briretix.student.lib.clazz.view.TTestReportDialogWeb
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * load records the page it asks for, and the exam-list observer commits that page once rows
 * arrive. mStatus, mPageStart and mRequestedPage together drive every request.
 */
class AExamListFragment : BaseWebViewFragment() {

    /**
     * Built directly on first use, so it lives exactly as long as this fragment object.
     */
    private val mViewModel by lazy { ExamListViewModel() }
    private lateinit var mAdapter: TestDataAdapter
    private lateinit var mListView: PullToRefreshListView
    private var mGroup: TeacherGroupEntity? = null
    /**
     * An index into exam_status_names, also passed as the status to loadExamList and setData.
     */
    private var mStatus = 0
    /**
     * mPageStart is the last page whose rows arrived, and mRequestedPage is the one last asked
     * for. With mPageStart 2, a pull-up asks for 3; if only an error comes back, mPageStart stays
     * 2 and the next pull-up asks for 3 again.
     */
    private var mPageStart = 0
    private var mRequestedPage = 0

    /**
     * Any "refresh_exam_list" broadcast reloads from the first page. It is registered not
     * exported, so only this app can send it.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            load(0)
        }
    }

    override fun getName(): String = "测验"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_test_list_teacher, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast leaves mGroup null for a missing or wrong argument. load then does
        // nothing, and the list stays empty.
        @Suppress("DEPRECATION")
        mGroup = arguments?.getSerializable(CLASS_MESSAGE) as? TeacherGroupEntity
        val teacher = LoginRespUtil.isTeacherOrAssistant()
        mAdapter = TestDataAdapter(requireContext(), teacher)
        // Maps the clicked row's position to its exam in the adapter's data.
        mAdapter.setListener { position, id, v -> onRowClick(mAdapter.data[position], id, v) }
        mListView = view.findViewById(R.id.lv_qa)
        mListView.setMode(PullToRefreshBase.Mode.BOTH)
        mListView.setAdapter(mAdapter)
        mListView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<android.widget.ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<android.widget.ListView>?) = load(0)
            // A pull-up asks for the page after the last one that arrived.
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<android.widget.ListView>?) = load(mPageStart + 1)
        })
        val stateText = view.findViewById<TextView>(R.id.state_text)
        val statuses = resources.getStringArray(R.array.exam_status_names)
        stateText.text = statuses[mStatus]
        view.findViewById<View>(R.id.state_root).setOnClickListener {
            // Steps to the next status and wraps to 0 after the last; with three names, index 2
            // goes to 0. The list then reloads from page 0.
            mStatus = (mStatus + 1) % statuses.size
            stateText.text = statuses[mStatus]
            load(0)
        }
        view.findViewById<View>(R.id.tv_publish).apply {
            visibility = if (teacher) View.VISIBLE else View.GONE
            setOnClickListener {
                PublishOrDetail.publicOrDetail(requireContext(), PublishOrDetail.OP_PUBLISH, SingleUrlGetter.examAssign(requireContext(), mGroup?.id))
            }
        }
        val stateLayout = view.findViewById<StateLayout>(R.id.sl_error)
        // Every outcome stops the pull-to-refresh spinner first, then the state layout picks the
        // empty, content or error view.
        mViewModel.mErrorHandler.observe(viewLifecycleOwner) {
            mListView.onRefreshComplete()
            when (it) {
                is EmptyHandle -> stateLayout.showEmpty(it.getMsg())
                is ContentHandle -> stateLayout.showContent()
                is NetWorkErrorHandle, is ErrorHandle -> stateLayout.showError()
            }
        }
        mViewModel.mExamList.observe(viewLifecycleOwner) {
            // The requested page becomes current only here, when its rows arrive.
            mPageStart = mRequestedPage
            mAdapter.setData(it, mStatus)
        }
        // Registered here and unregistered in onDestroyView, once per view. unregisterReceiver
        // throws for a receiver that is not registered, so the two calls must stay paired.
        ContextCompat.registerReceiver(requireContext(), mReceiver, IntentFilter("refresh_exam_list"), ContextCompat.RECEIVER_NOT_EXPORTED)
        load(0)
    }

    override fun onDestroyView() {
        requireContext().unregisterReceiver(mReceiver)
        super.onDestroyView()
    }

    private fun load(pageStart: Int) {
        val group = mGroup ?: return
        mRequestedPage = pageStart
        mViewModel.loadExamList(group.id, 0, mStatus, pageStart, "")
    }

    private fun onRowClick(exam: ExamList, viewId: Int, view: View) {
        val context = requireContext()
        val teacher = LoginRespUtil.isTeacherOrAssistant()
        if (viewId == R.id.rl_more) {
            // The third argument is true only for a teacher whose exam is not recalled. A teacher
            // on a status-30 row gets false, and a student always gets false.
            ExamListOperationDialog(context, true, teacher && exam.status != RECALLED, teacher).apply {
                setOperation(object : ExamListOperationDialog.ExamListOperation {
                    override fun report() = showReport(exam)
                    // Recall and delete both go through operate, which reloads from page 0 on
                    // success.
                    override fun recall() = operate(RetrofitHelper.getService().recallExam(GroupExamReq(exam._id)))
                    override fun delete() = operate(RetrofitHelper.getService().deleteExam(GroupExamReq(exam._id)))
                })
                show()
            }
        } else if (teacher) {
            val activity = if (DeviceUtil.isPad()) TExamDetailActivityPad::class.java else TExamDetailActivity::class.java
            startActivity(Intent(context, activity)
                .putExtra(TExamDetailActivity.EXAM_MESSAGE, exam)
                .putExtra("class_teacher", mGroup?.let { it.teacherId == LoginRespUtil.getBriretixUserId() } ?: false))
        } else {
            PublishOrDetail.goToExam(context, SingleUrlGetter.examDetail(context, exam.examId))
        }
    }

    private fun showReport(exam: ExamList) {
        // The class id is sent as text, or null when no class was given.
        val url = SingleUrlGetter.aiReporter(requireContext(), exam.examId, mGroup?.id?.toString())
        if (DeviceUtil.isPad()) {
            TTestReportDialogWeb(requireContext(), url, true).show()
        } else {
            startActivity(Intent(requireContext(), TExamReporterActivityWeb::class.java)
                .putExtra(TExamReporterActivityWeb.PHONE_TEST_REPORTER_URL, url))
        }
    }

    /**
     * The call runs on the io thread. Success reloads from page 0 so the changed row shows, and
     * any failure shows the network toast.
     */
    private fun operate(request: Observable<Any>) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ load(0) }, { ToastUtil.showShort(context, R.string.dialog_content_network_err) })
    }

    companion object {
        /** The exam status a recalled exam has for a teacher (TestDataAdapter shows it greyed). */
        private const val RECALLED = 30
    }
}

/** The class under the key AClassPhoneDetailContainerActivity.CLASS_MESSAGE (the class detail passes it on). */
private const val CLASS_MESSAGE = "class_message"
