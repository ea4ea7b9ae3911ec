/*
 * Shows one exam's results for a class. The header is built from the ExamList passed in the
 * intent, below it sits a filterable pull-to-refresh list of student submissions, and a line
 * counts the students matching the current filter. onCreate reads the extra, fills the header,
 * then observes three TestDetailViewModel streams: the submission list, load-state handles and
 * summary counts. Every onResume calls loadData, which requests both summary and list for the
 * current filter and page. The status field and the view model's mPageNum are shared state that
 * the filter result, pull gestures and loads all read or reset.
 */
package com.briretix.student.lib.clazz.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import cn.briretix.yxt.base.ContentHandle;
import cn.briretix.yxt.base.DefalutHandle;
import cn.briretix.yxt.base.EmptyHandle;
import cn.briretix.yxt.base.ErrorHandle;
import cn.briretix.yxt.base.LoadingHandle;
import cn.briretix.yxt.base.NetWorkErrorHandle;
import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.response.ExamList;
import cn.briretix.yxt.http.api.response.QueryExamSummaryResponse;
import cn.briretix.yxt.http.api.response.TestDetail;
import cn.briretix.yxt.http.api.response.TestDetailResp;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.NumberUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.util.ExamListUtil;
import com.briretix.student.lib.clazz.util.PublishOrDetail;

import java.util.List;

/**
 * 考试详情页面
 */
public class TExamDetailActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers put the serialized ExamList; onCreate reads it back
     * into examListBean.
     */
    public static final String EXAM_MESSAGE = "exam_message";
    /** 是否班主任进入，用于控制「一键批卷」入口 */
    public static final String EXTRA_CLASS_TEACHER = "class_teacher";
    private static final String TAG = "TExamDetailActivity";
    private RelativeLayout rlBack;
    private ImageView imageCourse;
    private TextView tvCoureName;
    private TextView tvTestCount;
    private TextView tvTestScore;
    private TextView tvTimeLimit;
    /** 防作弊已启用时显示标识 */
    private ImageView ivAntiCheat;
    private RelativeLayout rlEnter;
    private PullToRefreshListView pullToRefreshListView;
    private RelativeLayout rlFilter;
    private TextView tvStudentCount;
    private TestDetailAdapter adapter;
    private StateLayout stateLayout;

    private TestDetailViewModel liveDataTestModel;
    private ExamList examListBean;
    /**
     * Status filter sent with every list request and read by showCount; it defaults to 0 and
     * changes only through the filter screen's result.
     */
    private int status = 0;
    /**
     * Count of students matching the current filter, taken from the last summary; pull-up paging
     * compares loaded rows against it, so it stays 0 until a summary arrives.
     */
    private int mCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_test_detail);
        // Must run before initView and set, because both read examListBean for the anti-cheat flag
        // and header data.
        examListBean = IntentCompat.getSerializableExtra(getIntent(), EXAM_MESSAGE, ExamList.class);
        initView();
        set();

        liveDataTestModel = new TestDetailViewModel();
        // Each new list response ends the refresh gesture, hides the loading overlay and hands the
        // rows to the adapter.
        liveDataTestModel.mExamList.observe(this, new Observer<TestDetailResp>() {
            @Override
            public void onChanged(TestDetailResp bean) {
                pullToRefreshListView.onRefreshComplete();
                List<TestDetail> list = bean.res;
                findViewById(R.id.rl_loading).setVisibility(View.GONE);
                adapter.setData(list);
            }
        });

        liveDataTestModel.getMErrorHandler().observe(this, new Observer<DefalutHandle>() {
            @Override
            public void onChanged(DefalutHandle handle) {
                // Loading does nothing because loadData already shows the overlay. Every other
                // state ends the gesture and hides the overlay, but only empty and content switch
                // the StateLayout; network and other errors leave its current view in place.
                if (handle instanceof LoadingHandle) {
                } else if (handle instanceof EmptyHandle) {
                    stateLayout.showEmpty(((EmptyHandle) handle).getMsg());
                    pullToRefreshListView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                }else if (handle instanceof ContentHandle) {
                    stateLayout.showContent();
                    pullToRefreshListView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                } else if (handle instanceof NetWorkErrorHandle) {
                    pullToRefreshListView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                }else if(handle instanceof ErrorHandle){
                    pullToRefreshListView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                }
            }
        });

        //观察考试统计数据
        liveDataTestModel.mExamSummary.observe(this, new Observer<QueryExamSummaryResponse>() {
            @Override
            public void onChanged(QueryExamSummaryResponse data) {
                showCount(data);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also picks up a status chosen on the filter
        // screen, since onActivityResult runs before onResume.
        liveDataTestModel.mPageNum = 0;
        loadData();
    }

    private void loadData() {
        findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
        if(examListBean != null){
            // Summary and list are requested together; the summary is keyed by examId and the list
            // by _id, both with groupId.
            liveDataTestModel.queryExamSummary(examListBean.examId, examListBean.groupId);
            liveDataTestModel.loadTestDetailList(examListBean._id, examListBean.groupId, status);
        }
    }

    private void showCount(QueryExamSummaryResponse res) {
        // A null summary leaves mCount and the label unchanged.
        if (res == null) return;
        //状态为0,10,20,30分别代表全部、未提交、已提交、已批改
        switch (status) {
            case 0:
                mCount = res.getNotSubmit() + res.getSubmit() + res.getCorrected();
                break;
            case 10:
                mCount = res.getNotSubmit();
                break;
            case 20:
                mCount = res.getSubmit();
                break;
            case 30:
                mCount = res.getCorrected();
                break;
        }
        tvStudentCount.setText(String.format(getString(R.string.all_students), mCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.rlEnter:
                // Opens the exam detail page built from examId.
                PublishOrDetail.goToExam(this, SingleUrlGetter.examDetail(mContext, examListBean.examId));
                break;
            case R.id.tvAssign:
                openExamAssign();
                break;
            case R.id.rlFilter:
                Intent intent = new Intent(this, TFilterStatusActivity.class);
                intent.putExtra("init_staus", status);
                // Request code 0x111 lets onActivityResult recognise the filter result; the
                // current status is sent as the initial selection under the same key that comes
                // back.
                startActivityForResult(intent, 0x111);
                break;
        }
    }

    private void initView() {
        adapter = new TestDetailAdapter(this);
        // The anti-cheat flag is set on the adapter before any data arrives, so rows render with
        // it from the first load.
        adapter.setAntiCheatEnabled(ExamListUtil.INSTANCE.isAntiCheatEnabled(examListBean));
        adapter.setListener(new TestDetailAdapter.ClickListener() {
            @Override
            public void click(int index, int rightOrWrongAnswer, View view) {
                TestDetail detail = adapter.getData().get(index);
                // Rows with status 30 or lower return without navigating; only higher statuses
                // open the student's answer page, built from the row's id, status and userName.
                if (detail.status <= 30 || detail.status == 30) {
                    return;
                }
                String url = SingleUrlGetter.studentDoExam(mContext, detail._id, detail.status, detail.userName);
                PublishOrDetail.goToExam(TExamDetailActivity.this, url);
            }
        });

        rlBack = (RelativeLayout) findViewById(R.id.rlBack);
        imageCourse = (ImageView) findViewById(R.id.imageCourse);
        tvCoureName = (TextView) findViewById(R.id.tvCoureName);
        tvTestCount = (TextView) findViewById(R.id.tvTestCount);
        tvTestScore = (TextView) findViewById(R.id.tvTestScore);
        tvTimeLimit = (TextView) findViewById(R.id.tvTimeLimit);
        ivAntiCheat = (ImageView) findViewById(R.id.ivAntiCheat);
        rlEnter = (RelativeLayout) findViewById(R.id.rlEnter);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullView);
        rlFilter = (RelativeLayout) findViewById(R.id.rlFilter);
        tvStudentCount = (TextView) findViewById(R.id.tvStudentCount);
        stateLayout = (StateLayout) findViewById(R.id.sl_error);

        rlBack.setOnClickListener(this);
        rlEnter.setOnClickListener(this);
        rlFilter.setOnClickListener(this);
        findViewById(R.id.tvAssign).setOnClickListener(this);

        // BOTH turns pull-down into a first-page reload and pull-up into a request for the next
        // page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resets to the first page before reloading.
                liveDataTestModel.mPageNum = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (liveDataTestModel == null) {
                    return;
                }
                // Without a loaded response there is nothing to page from, so the gesture is left
                // as is.
                TestDetailResp resp = liveDataTestModel.mExamList.getValue();
                if (resp == null) {
                    return;
                }
                List<TestDetail> res = resp.res;
                // With 20 rows loaded and mCount 35, the page number goes up and another load
                // starts; with 35 rows and mCount 35, the spinner is closed after 100 ms.
                int count = res == null ? 0 : res.size();
                // Logs the expected total, not the loaded row count.
                YXTLog.i(TAG,"Total number of test: "+mCount);
                if (count < mCount) {
                    liveDataTestModel.mPageNum++;
                    loadData();
                } else {
                    pullToRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        });
    }

    private void set() {
        // Only the first examInfo entry feeds the header; with none, the cover, name, question
        // count and score keep their layout defaults.
        ExamList.ExamInfo exam = ObjectUtils.isOutOfBounds(examListBean.examInfo, 0) ? null : examListBean.examInfo.get(0);
        if (exam != null) {
            imageCourse.setImageResource(ExamListUtil.INSTANCE.getCoverId(exam));
            tvCoureName.setText(exam.name);
            int count = ObjectUtils.isEmpty(exam.questions) ? 0 : exam.questions.size();
            tvTestCount.setText(String.format(getString(R.string.test_total_count), count));
            String score = NumberUtil.getScore(exam.totalScore);
            // The score label is hidden when the formatted total is not above zero, for example
            // "0".
            boolean tag = (Double.parseDouble(score) > 0);
            if (!tag) {
                tvTestScore.setVisibility(View.GONE);
            } else {
                tvTestScore.setText(String.format(getString(R.string.test_total_score), score));
            }
        }
        // 「答题时长」展示
        ExamListUtil.INSTANCE.bindTimeLimit(examListBean, tvTimeLimit);
        TextView tvCorrectMode = (TextView) findViewById(R.id.tvCorrectMode);
        ExamListUtil.INSTANCE.bindCorrectMode(examListBean, tvCorrectMode);
        // 「一键批卷」仅班主任且批卷模式为 3 时展示
        Intent intent = getIntent();
        boolean isClassTeacher = intent.getBooleanExtra(EXTRA_CLASS_TEACHER, false);
        int correctMode = ExamListUtil.INSTANCE.correctMode(examListBean);
        // One flag drives both the top button and the adapter's per-row assign control, so they
        // always show together.
        boolean oneClickAssign = isClassTeacher && correctMode == 3;
        YXTLog.i(TAG, "oneClickAssign show=" + oneClickAssign + " classTeacher=" + isClassTeacher);
        findViewById(R.id.tvAssign).setVisibility(oneClickAssign ? View.VISIBLE : View.GONE);
        adapter.setShowAssignGrader(oneClickAssign);
        // 防作弊已启用时展示标识
        ivAntiCheat.setVisibility(ExamListUtil.INSTANCE.isAntiCheatEnabled(examListBean) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter and page are updated here; the reload comes from onResume right after.
        if (requestCode == 0x111 && resultCode == Activity.RESULT_OK) {
            status = data.getIntExtra("init_staus", 0);
            if (liveDataTestModel != null) {
                liveDataTestModel.mPageNum = 0;
            }
        } else if (requestCode == PublishOrDetail.REQUEST_EXAM_ASSIGN
                && resultCode == Activity.RESULT_OK && data != null) {
            showAssignTip(data.getStringExtra("exam_assign_tip"));
        }
    }

    private void openExamAssign() {
        if (examListBean == null) return;
        // The exam-group _id, not examId, identifies the assignment page.
        String examGroupId = examListBean._id;
        YXTLog.i(TAG, "open examAssign examGroupId=" + examGroupId);
        String url = SingleUrlGetter.examAssign(mContext, examGroupId);
        PublishOrDetail.openExamAssign(this, url);
    }

    /** 显示批卷成功提示，使用统一 toast 样式 */
    private void showAssignTip(String msg) {
        // A null or empty message shows no toast.
        if (msg == null || msg.length() == 0) return;
        // The toast is placed below the exam title view.
        View anchor = findViewById(R.id.rlExamTitle);
        ToastUtil.showIconMessageTipBelowTitle(anchor, msg, R.drawable.success_circle_green);
    }
}
