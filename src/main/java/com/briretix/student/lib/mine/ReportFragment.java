/*
 * Lets the user file a report: a type is chosen from an in-page pop-up panel, free text is
 * entered, and submit sends both through RetrofitHelper's submitReport. mReportType holds the
 * chosen type, with -1 meaning none has been chosen, and submission is refused with a toast dialog
 * until a type is picked. The request runs on the IO scheduler, delivers on the main thread and is
 * disposed with this fragment's lifecycle. On success, a pad clears the form for another report,
 * while a phone finishes the hosting activity.
 */
package com.briretix.student.lib.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.SubmitReportReq;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ReportFragment extends BaseWebViewFragment {

    private TextView mTvTitle;
    private LinearLayout mLlType;
    private TextView mTvType;
    private EditText mEtContent;
    private TextView mTvSubmit;
    private LinearLayout mLlPop;
    private TextView mTvIllegal;
    private TextView mTvViolation;
    private TextView mTvCancel;
    /**
     * These values are sent as the report type in SubmitReportReq; any value below zero in
     * mReportType blocks submission.
     */
    private final int TYPE_ILLEGAL = 1;
    private final int TYPE_VIOLATION = 2;
    private int mReportType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_report, container, false);
        mContext = getActivity();
        initView(mView);
        return mView;
    }

    private void initView(View view) {
        mTvTitle = view.findViewById(R.id.tv_title);
        // The title text is kept only on pads and hidden on phones.
        if (!DeviceUtil.isPad()) {
            mTvTitle.setVisibility(View.GONE);
        }
        mLlType = view.findViewById(R.id.ll_type);
        mTvType = view.findViewById(R.id.tv_type);
        mEtContent = view.findViewById(R.id.et_content);
        mTvSubmit = view.findViewById(R.id.tv_submit);
        mLlPop = view.findViewById(R.id.ll_pop);
        mTvIllegal = view.findViewById(R.id.tv_illegal);
        mTvViolation = view.findViewById(R.id.tv_violation);
        mTvCancel = view.findViewById(R.id.tv_cancel);

        // ll_pop serves as the selection panel: tapping the type row shows it, and tapping the
        // panel itself, cancel, or either option hides it. Only the two options change mReportType
        // and the type label.
        mLlType.setOnClickListener(v -> mLlPop.setVisibility(View.VISIBLE));
        mLlPop.setOnClickListener(v -> mLlPop.setVisibility(View.GONE));
        mTvCancel.setOnClickListener(v -> mLlPop.setVisibility(View.GONE));
        mTvIllegal.setOnClickListener(v -> {
            mTvType.setText(getResources().getString(R.string.report_type_illegal));
            mReportType = TYPE_ILLEGAL;
            mLlPop.setVisibility(View.GONE);
        });
        mTvViolation.setOnClickListener(v -> {
            mTvType.setText(getResources().getString(R.string.report_type_violation));
            mReportType = TYPE_VIOLATION;
            mLlPop.setVisibility(View.GONE);
        });
        mTvSubmit.setOnClickListener(v -> {
            if (mReportType < 0) {
                ToastUtil.showToastDialog(getActivity(), R.string.tip_report_type);
                return;
            }
            // The content is not checked, so once a type is set an empty text is submitted as an
            // empty string.
            submit(mEtContent.getText().toString());
        });
    }

    private void submit(String content) {
        RetrofitHelper.getService()
                .submitReport(new SubmitReportReq(mReportType, content))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(o -> {
                    // On success, pads reset the form through clearView, while phones close the
                    // activity, which also ends this fragment.
                    ToastUtil.showToastDialog(getActivity(), R.string.finished_type);
                    if (DeviceUtil.isPad()) {
                        clearView();
                    } else {
                        getActivity().finish();
                    }
                }, throwable -> {
                    // On failure the form keeps its content so the user can submit again.
                    ToastUtil.showNetErrorShort(getActivity());
                });
    }

    private void clearView() {
        // Returns the form to its freshly created state (empty text, no type, empty label), so the
        // next submit again requires choosing a type.
        mEtContent.setText("");
        mReportType = -1;
        mTvType.setText("");
    }

}
