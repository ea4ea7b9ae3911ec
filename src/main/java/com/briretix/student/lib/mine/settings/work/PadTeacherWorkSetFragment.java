/*
 * Pad-layout screen for a teacher's homework defaults, made up of a score switch and a
 * revise/no-revise radio group. On creation it loads the current settings from the server and
 * binds them with suppressReviseSave set, so binding is not echoed back as a save. After that,
 * every user change to either control sends both current values at once. On success those values
 * become the new baseline in scoreInit and reviseInit; on failure the controls are rolled back to
 * that baseline, again under suppression. Back navigation goes to the BackInter supplied at
 * construction.
 */
package com.briretix.student.lib.mine.settings.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.request.TeacherSetReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.api.response.HomeworkSetResp;
import cn.briretix.yxt.http.base.ErrorHandler;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PadTeacherWorkSetFragment extends BaseWebViewFragment implements View.OnClickListener {
    private RelativeLayout rlBack;
    private RelativeLayout rlRevise;
    private RadioGroup rgRevise;
    private TextView tvReviseHint;
    private Switch switchScore;
    /**
     * Last values known to be on the server; used to roll the controls back after a failed save.
     */
    private boolean scoreInit;
    private boolean reviseInit;
    // 回填服务端设置时不触发保存
    private boolean suppressReviseSave;
    private static final String TAG = PadTeacherWorkSetFragment.class.getSimpleName();

    private BackInter backInter;

    /**
     * With this constructor backInter stays null, so tapping the back row does nothing.
     */
    public PadTeacherWorkSetFragment() {
    }

    public PadTeacherWorkSetFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_workset, container, false);
        mContext = getActivity();
        initView(view);
        // The load starts before the view is returned; its result is delivered on the main thread
        // after the views above exist.
        getTeacherSet();
        return view;
    }

    private void initView(View view) {
        rlRevise = view.findViewById(R.id.rlRevise);
        rlBack = view.findViewById(R.id.rlBack);
        rlBack.setOnClickListener(this);

        TextView headerTitle = view.findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.work_set);

        switchScore = view.findViewById(R.id.switchScore);
        rgRevise = view.findViewById(R.id.rgRevise);
        tvReviseHint = view.findViewById(R.id.tvReviseHint);
        // The row is only hidden, so the radio group still holds a value that is sent with every
        // save.
        if (!OrgSettingUtil.Companion.getInstance().getEnableZuoyeRevise()) {
            rlRevise.setVisibility(View.GONE);
        }
        switchScore.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressReviseSave) {
                YXTLog.d(TAG, "skip score save while binding");
                return;
            }
            // The request always carries both settings, so the current revise choice is read and
            // sent along with the switch state.
            setDefaultValue(switchScore.isChecked(), isNoReviseSelected());
        });
        rgRevise.setOnCheckedChangeListener((group, checkedId) -> {
            boolean noRevise = isNoReviseSelected();
            // The hint is updated even while binding so that it matches the checked button; only
            // the save is skipped.
            updateReviseHint(noRevise);
            if (suppressReviseSave) {
                return;
            }
            YXTLog.i(TAG, "save revise noRevise=" + noRevise);
            setDefaultValue(switchScore.isChecked(), noRevise);
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rlBack) {
            if (backInter != null) {
                backInter.back();
            }
        }
    }

    private void getTeacherSet() {
        RetrofitHelper.getService().getHomeworkSet(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PadTeacherWorkSetFragment.this)))
                .subscribe(
                        (Consumer<HomeworkSetResp>) homeworkSetResp -> {
                            scoreInit = homeworkSetResp.score;
                            reviseInit = homeworkSetResp.revise;
                            // Suppression must be on before check() and setChecked() fire their
                            // listeners synchronously, and off again afterwards, or later user
                            // changes would be ignored.
                            suppressReviseSave = true;
                            bindReviseSelection(reviseInit);
                            switchScore.setChecked(scoreInit);
                            suppressReviseSave = false;
                            YXTLog.i(TAG, "teacher revise default noRevise=" + reviseInit);
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Only ErrorResp failures reach ErrorHandler. After a failed load
                                // both baselines stay false, so a later failed save rolls the
                                // controls back to false/false.
                                if (throwable instanceof ErrorResp) {
                                    int code = ((ErrorResp) throwable).getCode();
                                    new ErrorHandler().dealError(code);
                                }
                            }
                        });
    }

    private boolean isNoReviseSelected() {
        // Any state other than rbReviseNo, including no selection, counts as revise needed.
        return rgRevise.getCheckedRadioButtonId() == R.id.rbReviseNo;
    }

    private void bindReviseSelection(boolean noRevise) {
        rgRevise.check(noRevise ? R.id.rbReviseNo : R.id.rbReviseNeed);
        updateReviseHint(noRevise);
    }

    private void updateReviseHint(boolean noRevise) {
        tvReviseHint.setText(noRevise ? R.string.homework_revise_hint_no : R.string.homework_revise_hint_need);
    }

    private void setDefaultValue(boolean score, boolean revise) {
        RetrofitHelper.getService().homeworkSetting(new TeacherSetReq(score, revise))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(PadTeacherWorkSetFragment.this)))
                .subscribe(
                        (Consumer<Object>) o -> {
                            // The baseline moves only after the server accepts the save.
                            scoreInit = score;
                            reviseInit = revise;
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                YXTLog.i(TAG, "save teacher set failed: " + throwable);
                                // Restores the last accepted values under suppression so that the
                                // rollback itself does not trigger another save.
                                suppressReviseSave = true;
                                bindReviseSelection(reviseInit);
                                switchScore.setChecked(scoreInit);
                                suppressReviseSave = false;
                                if (throwable instanceof ErrorResp) {
                                    int code = ((ErrorResp) throwable).getCode();
                                    new ErrorHandler().dealError(code);
                                }
                            }
                        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
