/*
 * Shows one published exam group on a tablet: a header built from the intent's ExamList, three
 * status tabs with counts, and a pull-to-refresh grid of student entries. Tab taps, pull gestures
 * and onResume all call loadData, which asks TestDetailViewModel for both the summary counts and
 * the entry list of currentStatus. Results come back through the LiveData observers registered in
 * initData, which update the grid, the tab labels and the loading overlay. The summary observer
 * keeps the current tab's total in mCount, and pull-up paging compares against it to decide
 * whether another page is requested.
 */
package com.briretix.student.lib.clazz.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.clazz.util.ExamListUtil;
import com.briretix.student.lib.clazz.util.PublishOrDetail;

import java.util.List;

/**
 * Pad 考试-考试详情页
 *
 */
public class TExamDetailActivityPad extends BaseWebViewActivity implements View.OnClickListener {

    private static final String TAG = TExamDetailActivityPad.class.getSimpleName();
    private RelativeLayout rlBack;
    private TextView tvCoureName;
    private TextView tvTestCount;
    private TextView tvDetail;
    private PullToRefreshGridView gridView;
    private TextView tvTestScore;
    private TextView tvNoAnswer;
    private TextView tvWaitCheck;
    private TextView tvHasCheck;
    private TestDetailAdapter adapter;

    /**
     * A new instance is made in each onCreate, so its page number and LiveData values start empty
     * for every activity instance.
     */
    private TestDetailViewModel liveDataTestModel;
    private StateLayout stateLayout;

    /**
     * 考试组发布的状态：10>未提交，20>待批阅 ，30>已批阅
     */
    private int currentStatus = 10;
    /**
     * Read from the "exam_message" extra and may be null; loadData, the header block and the click
     * handlers skip their work in that case.
     */
    private ExamList examListBean;
    /**
     * Total for the selected tab from the latest summary; while it is still 0, a pull-up finds
     * loadCount >= 0 and ends without loading.
     */
    private int mCount = 0;

    /** 考试详情顶部 chips：题计数 / 时限 / 防作弊 chip */
    private TextView tvTimeLimit;
    private TextView tvTagAntiCheat;
    private TextView tvTagForbidMobile;
    private TextView tvTagSwitchLimit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The exam bean must be read before initView because the header and the adapter flags come
        // from it, and initView must run before initData because the observers use gridView and
        // adapter; the first load happens in onResume, not here.
        setContentView(R.layout.layout_test_detail_pad);
        examListBean = IntentCompat.getSerializableExtra(getIntent(), "exam_message", ExamList.class);
        liveDataTestModel = new TestDetailViewModel();
        initView();
        initData();
    }


    private void initView() {
        rlBack = findViewById(R.id.rlBack);
        tvCoureName = findViewById(R.id.tvCoureName);
        tvTestCount = findViewById(R.id.tvTestCount);
        tvTestScore = findViewById(R.id.tvTestScore);
        tvDetail = findViewById(R.id.tvDetail);
        tvTimeLimit = findViewById(R.id.tvTimeLimit);
        tvTagAntiCheat = findViewById(R.id.tvTagAntiCheat);
        tvTagForbidMobile = findViewById(R.id.tvTagForbidMobile);
        tvTagSwitchLimit = findViewById(R.id.tvTagSwitchLimit);
        tvNoAnswer = findViewById(R.id.tvNoAnswer);
        tvWaitCheck = findViewById(R.id.tvWaitCheck);
        tvHasCheck = findViewById(R.id.tvHasCheck);
        stateLayout=findViewById(R.id.sl_error);
        gridView = findViewById(R.id.gridView);
        adapter = new TestDetailAdapter(this);
        adapter.setAntiCheatEnabled(ExamListUtil.INSTANCE.isAntiCheatEnabled(examListBean));
        adapter.setListener(new TestDetailAdapter.ClickListener() {
            @Override
            public void click(int position, int childPosition, View view) {
                // Taps only open a student's exam page in the waiting-review and reviewed tabs; in
                // the not-submitted tab they do nothing.
                if (currentStatus == 20 || currentStatus == 30) {
                    TestDetail d = adapter.getData().get(position);
                    String url= SingleUrlGetter.studentDoExam(mContext,d._id,d.status,d.userName);
                    PublishOrDetail.goToExam(TExamDetailActivityPad.this,url);
                }
            }
        });

        gridView.getRefreshableView().setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 0, and pull-up, which asks for the next
        // page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        rlBack.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvNoAnswer.setOnClickListener(this);
        tvWaitCheck.setOnClickListener(this);
        tvHasCheck.setOnClickListener(this);
        findViewById(R.id.tvAssign).setOnClickListener(this);
        // Marks the default tab directly because setStatus(10) would return early, as
        // currentStatus already starts at 10.
        tvNoAnswer.setSelected(true);

        if (examListBean != null) {
            // Only the first exam info is used; it is null when index 0 is out of bounds, and then
            // the name, count and score are left unset.
            ExamList.ExamInfo ei = !ObjectUtils.isOutOfBounds(examListBean.examInfo, 0)
                    ? examListBean.examInfo.get(0) : null;
            if (ei != null) {
                tvCoureName.setText(ei.name);
                // A null or empty question list counts as 0 questions.
                int qCount = !ObjectUtils.isEmpty(ei.questions) ? ei.questions.size() : 0;
                tvTestCount.setText(getString(R.string.exam_header_question_count, qCount));
                YXTLog.i(TAG, "header chips count=" + qCount);
                String score = NumberUtil.getScore(ei.totalScore);
                // The full-score label is hidden when the formatted score is not positive, e.g. a
                // total score of 0.
                if (Double.parseDouble(score) > 0) {
                    tvTestScore.setText(getString(R.string.exam_header_full_score, score));
                } else {
                    tvTestScore.setVisibility(View.GONE);
                }
            }
            // 防作弊 chip：时限 / 防作弊 / 禁手机 / 切屏限制
            ExamListUtil.INSTANCE.bindAntiCheatHeader(examListBean, tvTimeLimit, tvTagAntiCheat,
                    tvTagForbidMobile, tvTagSwitchLimit);
            ExamListUtil.INSTANCE.bindCorrectMode(examListBean, findViewById(R.id.tvCorrectMode));
            // The extra defaults to false, so the assign button stays hidden when the caller does
            // not pass it.
            boolean classTeacher = getIntent().getBooleanExtra("class_teacher", false);
            // The button shows only for a class teacher when correctMode returns 3, and the
            // adapter gets the same flag so its items match the header.
            boolean showAssign = classTeacher
                    && ExamListUtil.INSTANCE.correctMode(examListBean) == 3;
            YXTLog.i(TAG, "oneClickAssign show=" + showAssign + " classTeacher=" + classTeacher);
            findViewById(R.id.tvAssign).setVisibility(showAssign ? View.VISIBLE : View.GONE);
            adapter.setShowAssignGrader(showAssign);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resets paging before reloading so pull-down always starts again from the first
                // page.
                liveDataTestModel.mPageNum = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (liveDataTestModel == null) {
                    return;
                }
                // Holds the last delivered response; before any response has arrived this returns
                // without requesting a page.
                TestDetailResp item = liveDataTestModel.mExamList.getValue();
                if (item == null) {
                    return;
                }
                int loadCount = 0;
                if (item.res!= null){
                    loadCount=item.res.size();
                }
                YXTLog.i(TAG,"Total number of test: " + mCount);
                // The size of the latest delivered list is compared with the tab total, e.g.
                // mCount 25 with 20 items gives page + 1 and a reload, while 25 items ends the
                // refresh.
                if (loadCount >= mCount) {
                    // The refresh indicator is closed after a 100 ms delay rather than inside the
                    // refresh callback itself.
                    gridView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gridView.onRefreshComplete();
                        }
                    }, 100);
                } else {
                    liveDataTestModel.mPageNum++;
                    loadData();
                }
            }
        });
    }


    private void initData() {
        liveDataTestModel.mExamList.observe(this, new Observer<TestDetailResp>() {
            @Override
            public void onChanged(TestDetailResp item) {
                // Every list response stops the pull indicator and hides the loading overlay
                // before the new items go to the adapter.
                gridView.onRefreshComplete();
                List<TestDetail> items = item.res;
                findViewById(R.id.rl_loading).setVisibility(View.GONE);
                adapter.setData(items);
            }
        });
        liveDataTestModel.getMErrorHandler().observe(this, new Observer<DefalutHandle>() {
            @Override
            public void onChanged(DefalutHandle defalutHandle) {
                // A loading state changes nothing; empty shows the message in the state layout,
                // content restores it, and both error kinds only stop the indicator and hide the
                // overlay, leaving the state layout as it was.
                if (defalutHandle instanceof LoadingHandle) {
                } else if (defalutHandle instanceof EmptyHandle) {
                    stateLayout.showEmpty(((EmptyHandle) defalutHandle).getMsg());
                    gridView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                } else if (defalutHandle instanceof ContentHandle) {
                    stateLayout.showContent();
                    gridView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                } else if (defalutHandle instanceof NetWorkErrorHandle) {
                    gridView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                } else if (defalutHandle instanceof ErrorHandle) {
                    gridView.onRefreshComplete();
                    findViewById(R.id.rl_loading).setVisibility(View.GONE);
                }
            }
        });
        liveDataTestModel.mExamSummary.observe(this, new Observer<QueryExamSummaryResponse>() {
            @Override
            public void onChanged(QueryExamSummaryResponse summaryResponse) {
                // Each summary refreshes all three tab counts and the paging total for the tab
                // selected when it arrives.
                showTotal(summaryResponse);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the activity returns to the foreground, so counts and entries are
        // fresh after coming back from an exam, detail or assign page.
        liveDataTestModel.mPageNum = 0;
        loadData();
    }

    private void loadData() {
        // The overlay shown here is hidden only by an observer callback.
        findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
        if (examListBean != null) {
            // The summary is queried by examId while the entry list uses _id together with the
            // status of the selected tab.
            liveDataTestModel.queryExamSummary(examListBean.examId,examListBean.groupId);
            liveDataTestModel.loadTestDetailList(examListBean._id,examListBean.groupId, currentStatus);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.tvAssign: {
                if (examListBean == null) {
                    break;
                }
                YXTLog.i(TAG, "open examAssign examGroupId=" + examListBean._id);
                // The assign page is opened for the exam group _id; its result arrives in
                // onActivityResult.
                String url = SingleUrlGetter.examAssign(mContext, examListBean._id);
                PublishOrDetail.openExamAssign(this, url);
                break;
            }
            case R.id.tvDetail:
                if (examListBean != null) {
                    // The detail page is opened by examId, not by the group _id.
                    String url= SingleUrlGetter.examDetail(mContext, examListBean.examId);
                    PublishOrDetail.goToExam(this,url);
                }
                break;
            case R.id.tvHasCheck:
                // Each tab sets its status, resets to page 0 and reloads; the reload happens even
                // when the tab was already selected, since setStatus only skips the selection
                // change.
                setStatus(30);
                liveDataTestModel.mPageNum=0;
                loadData();
                break;
            case R.id.tvNoAnswer:
                setStatus(10);
                liveDataTestModel.mPageNum=0;
                loadData();
                break;
            case R.id.tvWaitCheck:
                setStatus(20);
                liveDataTestModel.mPageNum=0;
                loadData();
                break;
            default:
                break;
        }
    }

    private void setStatus(int status) {
        // Returns without touching the tabs when the status is unchanged; otherwise clears all
        // three and selects the matching one, so a value other than 10, 20 or 30 leaves none
        // selected.
        if (status == currentStatus) {
            return;
        }
        currentStatus = status;
        tvNoAnswer.setSelected(false);
        tvWaitCheck.setSelected(false);
        tvHasCheck.setSelected(false);
        switch (currentStatus) {
            case 10:
                tvNoAnswer.setSelected(true);
                break;
            case 20:
                tvWaitCheck.setSelected(true);
                break;
            case 30:
                tvHasCheck.setSelected(true);
                break;
        }
    }


    private void showTotal(QueryExamSummaryResponse totalResponse) {
        // A null summary leaves mCount and the tab labels unchanged.
        if (totalResponse == null) {
            return;
        }
        switch (currentStatus) {
            case 10:
                mCount = totalResponse.getNotSubmit();
                break;
            case 20:
                mCount = totalResponse.getSubmit();
                break;
            case 30:
                mCount = totalResponse.getCorrected();
                break;
        }
        // All three labels are rewritten from the same response, whichever tab is selected.
        tvNoAnswer.setText(String.format(getString(R.string.count_noanswer),
                String.valueOf(totalResponse.getNotSubmit())));
        tvWaitCheck.setText(String.format(getString(R.string.count_wait_check),
                String.valueOf(totalResponse.getSubmit())));
        tvHasCheck.setText(String.format(getString(R.string.count_has_check),
                String.valueOf(totalResponse.getCorrected())));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 274: result of the exam assign page
        if (requestCode == PublishOrDetail.REQUEST_EXAM_ASSIGN && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String tip = data.getStringExtra("exam_assign_tip");
            // Shows the returned tip under the title bar only when it is non-empty; a missing or
            // empty tip shows nothing.
            if (tip != null && tip.length() > 0) {
                ToastUtil.showIconMessageTipBelowTitle(findViewById(R.id.rlExamTitle), tip, R.drawable.success_circle_green);
            }
        }
    }

    private void getStatus() {
        if (tvNoAnswer.isSelected()) {
            currentStatus = 10;
        } else if (tvWaitCheck.isSelected()) {
            currentStatus = 20;
        } else if (tvHasCheck.isSelected()) {
            currentStatus = 30;
        }
    }

}
