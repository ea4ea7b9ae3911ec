/*
 * Teacher homework-defaults screen that saves once on exit rather than on every change. It loads
 * the score and revise settings from the server, shows the revise choice as text, and lets the
 * user pick it through HomeworkReviseOptionDialog, keeping the pick in noReviseSelected. The
 * layout's back button and the activity's back press both show a progress bar and call
 * setDefaultValue. That method finishes at once when nothing changed and the load succeeded;
 * otherwise it sends both values and finishes when the request completes either way. The fragment
 * is the activity's static back listener only while it is resumed and visible.
 */
package com.briretix.student.lib.mine.settings.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.request.TeacherSetReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.api.response.HomeworkSetResp;
import cn.briretix.yxt.http.base.ErrorHandler;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class THomeworkSetFragment extends BaseWebViewFragment implements FragmentContainerActivity.BackListener {
    View view;
    RelativeLayout rlRevise;
    ProgressBar progressBar;
    Switch switchScore;
    TextView tvReviseValue;
    TextView tvReviseHint;
    private boolean scoreInit;
    private boolean reviseInit;
    /**
     * Set when the initial load fails, which forces a save on exit because the baselines were
     * never filled from the server.
     */
    private boolean isFailed;
    /**
     * Defaults to true, so after a failed load the exit save sends no-revise unless the user
     * picked otherwise.
     */
    private boolean noReviseSelected = true;
    private static final String TAG = THomeworkSetFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_homeworkset, container, false);
        // The handler reads progressBar and switchScore, which are assigned below before any click
        // can arrive.
        view.findViewById(R.id.btBack)
                .setOnClickListener(v -> {
                    progressBar.setVisibility(View.VISIBLE);
                    setDefaultValue(switchScore.isChecked(), isNoReviseSelected());
                });
        progressBar = view.findViewById(R.id.progressBar);
        rlRevise = view.findViewById(R.id.rlRevise);
        switchScore = view.findViewById(R.id.switchScore);
        tvReviseValue = view.findViewById(R.id.tvReviseValue);
        tvReviseHint = view.findViewById(R.id.tvReviseHint);
        // Hiding the row leaves noReviseSelected in place, and it is still sent on exit.
        if (!OrgSettingUtil.Companion.getInstance().getEnableZuoyeRevise()) {
            rlRevise.setVisibility(View.GONE);
        }
        rlRevise.setOnClickListener(v -> showReviseOptions());

        getTeacherSet();
        return view;
    }

    private void getTeacherSet() {
        RetrofitHelper.getService().getHomeworkSet(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(THomeworkSetFragment.this)))
                .subscribe(
                        (Consumer<HomeworkSetResp>) homeworkSetResp -> {
                            scoreInit = homeworkSetResp.score;
                            reviseInit = homeworkSetResp.revise;
                            // The switch has no listener and the revise choice is plain state, so
                            // binding here triggers no request.
                            switchScore.setChecked(scoreInit);
                            bindReviseSelection(reviseInit);
                            YXTLog.i(TAG, "teacher revise default noRevise=" + reviseInit);
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Baselines stay false; this flag makes the exit path send a save
                                // instead of comparing against them.
                                isFailed = true;
                                if (throwable instanceof ErrorResp) {
                                    int code = ((ErrorResp) throwable).getCode();
                                    new ErrorHandler().dealError(code);
                                }
                            }
                        });
    }

    private boolean isNoReviseSelected() {
        return noReviseSelected;
    }

    private void showReviseOptions() {
        YXTLog.i(TAG, "show revise options noRevise=" + noReviseSelected);
        // The dialog opens with the current choice checked. Picking only updates local state and
        // labels, and nothing is sent until exit.
        new HomeworkReviseOptionDialog(requireContext(), noReviseSelected, noRevise -> {
            bindReviseSelection(noRevise);
            YXTLog.i(TAG, "pick revise noRevise=" + noRevise);
        }).show();
    }

    private void bindReviseSelection(boolean noRevise) {
        noReviseSelected = noRevise;
        tvReviseValue.setText(noRevise ? R.string.homework_revise_no : R.string.homework_revise_need);
        updateReviseHint(noRevise);
    }

    private void updateReviseHint(boolean noRevise) {
        tvReviseHint.setText(noRevise ? R.string.homework_revise_hint_no : R.string.homework_revise_hint_need);
    }

    private void setDefaultValue(boolean score, boolean revise) {
        // 设置未变化且已成功读取时直接退出
        if (!isFailed && scoreInit == score && reviseInit == revise) {
            getActivity().finish();
            return;
        }
        YXTLog.i(TAG, "save homework set noScore=" + score + " noRevise=" + revise);
        RetrofitHelper.getService().homeworkSetting(new TeacherSetReq(score, revise))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(THomeworkSetFragment.this)))
                .subscribe(
                        (Consumer<Object>) o -> {
                                progressBar.setVisibility(View.GONE);
                            getActivity().finish();
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // The progress bar is hidden and the activity finished only after
                                // any ErrorResp code has been passed to ErrorHandler.
                                if (throwable instanceof ErrorResp) {
                                    int code = ((ErrorResp) throwable).getCode();
                                    new ErrorHandler().dealError(code);
                                }
                                // 若请求失败，finish activity
                                progressBar.setVisibility(View.GONE);
                                getActivity().finish();
                            }
                        });
    }

    @Override
    public boolean onBackPressed() {
        // Starts the same exit save as the layout's back button; the false result is handed back
        // to FragmentContainerActivity.
        progressBar.setVisibility(View.VISIBLE);
        setDefaultValue(switchScore.isChecked(), isNoReviseSelected());
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // myListener is a static field on the activity class, so only the most recently resumed
        // fragment receives back presses; clearing it in onPause keeps a paused fragment from
        // being called.
        FragmentContainerActivity.myListener = this;
    }

    @Override
    public void onPause() {
        FragmentContainerActivity.myListener = null;
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment gives up the listener slot and takes it back when shown again.
        FragmentContainerActivity.myListener = hidden ? null : this;
    }

}
