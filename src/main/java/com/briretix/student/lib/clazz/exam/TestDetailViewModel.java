/*
 * Loads one group's per-student exam results page by page and exposes them through LiveData for
 * the screen to observe. Each page request is chained into a second call for the students' names
 * and avatars. The results are copied onto the records and accumulated into a single
 * TestDetailResp across pages. The caller controls paging through mPageNum; setting it to 0, or
 * changing the status filter, starts a fresh list. A separate one-shot call fetches the exam
 * summary.
 */
package com.briretix.student.lib.clazz.exam;

import androidx.lifecycle.MutableLiveData;

import cn.briretix.yxt.base.base.BaseViewModel;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.ExamDetailReq;
import cn.briretix.yxt.http.api.request.QueryExamSummaryRequest;
import cn.briretix.yxt.http.api.request.UserIdReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.api.response.NcUserInfo;
import cn.briretix.yxt.http.api.response.QueryExamSummaryResponse;
import cn.briretix.yxt.http.api.response.TestDetail;
import cn.briretix.yxt.http.api.response.TestDetailResp;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TestDetailViewModel extends BaseViewModel {
    /**
     * Each page posts the same accumulated TestDetailResp object, which by then contains all
     * records loaded so far.
     */
    public MutableLiveData<TestDetailResp> mExamList = new MutableLiveData<>();
    public MutableLiveData<QueryExamSummaryResponse> mExamSummary = new MutableLiveData<>();
    /**
     * Holds the pages merged so far; it is written and read on the main thread in onNext.
     */
    private TestDetailResp testDetailResp;
    private final CompositeDisposable mListRequests = new CompositeDisposable();
    /**
     * Sent unchanged as pageStart; this class never advances it, so the caller must update it
     * before asking for the next page.
     */
    public int mPageNum = 0;
    public int mPageSize = 50;
    /**
     * The last status filter used; a different value discards the accumulated pages.
     */
    private int examStatus = 0;

    /**
     * Reads the text through the application context, so the ViewModel holds no screen context.
     */
    private String getEmptyMsg() {
        return MainApplication.getApplication().getApplicationContext().getString(R.string.test_detail_empty);
    }

    public void loadTestDetailList(String groupExamId, int groupId, int examStatus) {
        // A different filter resets the accumulation even when mPageNum is not 0, which keeps
        // pages from two filters out of one list.
        if (this.examStatus != examStatus) {
            this.examStatus = examStatus;
            this.testDetailResp = null;
            mListRequests.clear();
        }
        // Page 0 always starts a new list and shows the loading state.
        if (mPageNum == 0) {
            showLoading();
            this.testDetailResp = null;
            mListRequests.clear();
        }
        final TestDetailResp[] page = new TestDetailResp[1];
        ExamDetailReq examDetailReq = new ExamDetailReq();
        examDetailReq.groupExamId = groupExamId;
        examDetailReq.groupId.add(groupId);
        examDetailReq.pageStart = mPageNum;
        examDetailReq.pageSize = mPageSize;
        examDetailReq.status = examStatus;
        RetrofitHelper.getService().groupExamDetail(examDetailReq)
                .subscribeOn(Schedulers.io())
                .flatMap(pageResp -> {
                    page[0] = pageResp;
                    List<Integer> userIds = new ArrayList<>();
                    for (TestDetail detail : pageResp.res) {
                        userIds.add(detail.userId);
                    }
                    UserIdReq userIdReq = new UserIdReq();
                    userIdReq.setUserId(userIds);
                    return RetrofitHelper.getService().getNcStudentInfo(userIdReq);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<NcUserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mListRequests.add(d);
                    }

                    @Override
                    public void onNext(List<NcUserInfo> attendanceResp) {
                        if (TestDetailViewModel.this.testDetailResp == null) {
                            TestDetailViewModel.this.testDetailResp = page[0];
                        } else {
                            TestDetailViewModel.this.testDetailResp.res.addAll(page[0].res);
                        }
                        // A null user list shows the empty state and leaves mExamList unchanged.
                        if (attendanceResp == null) {
                            showEmpty(getEmptyMsg());
                            return;
                        }
                        // User info is matched to records by id across the whole accumulated list,
                        // not only the latest page, and it overwrites avatarUrl and userName.
                        for (NcUserInfo userInfo : attendanceResp) {
                            for (TestDetail testDetail : TestDetailViewModel.this.testDetailResp.res) {
                                if (userInfo.getId() == testDetail.userId) {
                                    testDetail.avatarUrl = userInfo.getAvatarUrl();
                                    testDetail.userName = userInfo.getName();
                                }
                            }
                        }
                        // The list is posted in both branches, so observers also receive an empty
                        // result; only the view state differs.
                        if (TestDetailViewModel.this.testDetailResp.res.size() == 0) {
                            showEmpty(getEmptyMsg());
                            mExamList.setValue(TestDetailViewModel.this.testDetailResp);
                        } else {
                            showContent("");
                            mExamList.setValue(TestDetailViewModel.this.testDetailResp);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Server errors of type ErrorResp carry a code into showNetError; any
                        // other throwable goes to showError.
                        if (e instanceof ErrorResp) {
                            showNetError(((ErrorResp) e).getCode(), "网络异常");
                        } else {
                            showError(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onCleared() {
        mListRequests.dispose();
        super.onCleared();
    }

    /**
     * Requests the summary for a single group, and mExamSummary receives each response on the main
     * thread.
     */
    public void queryExamSummary(String groupExamId, int groupId) {
        List<Integer> groupIds = new ArrayList<>();
        groupIds.add(groupId);
        QueryExamSummaryRequest req = new QueryExamSummaryRequest(groupExamId, groupIds);
        RetrofitHelper.getService().queryExamSummary(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<QueryExamSummaryResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(QueryExamSummaryResponse response) {
                        mExamSummary.setValue(response);
                    }

                    // A failure leaves mExamSummary holding its previous value, and no error state
                    // is shown.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
