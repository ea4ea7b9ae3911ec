/*
 * Drives the tablet settings screen: it shows setting rows by role and organisation flags, and
 * opens each sub-setting as a child fragment inside rlSetContainer. Every child is built with a
 * close callback that removes that same instance, and its field keeps the reference the lambda
 * needs. Creating the view also starts an update check, which toggles the new-version marker, and
 * a request that decides which account-removal flow the deactivate row opens. An EventBus listener
 * registered in onCreateView and removed in onDestroyView turns an unregister-success event into a
 * delayed logout through mBaseHandler. The notification switch reverts itself whenever the system
 * or the push SDK refuses the change.
 */
package com.briretix.student.lib.mine.settings;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.response.CancelAccountAuthResponse;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.file.DataCleanUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.NotificationUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.login.privacy.PrivacyContentActivity;
import com.briretix.student.lib.login.register.UnregisterFragment;
import com.briretix.student.lib.mine.settings.about.AboutFragment;
import com.briretix.student.lib.mine.settings.device.ADeviceManageFragment;
import com.briretix.student.lib.mine.settings.eyeprotect.PadEyeProtectFragment;
import com.briretix.student.lib.mine.settings.lab.PadLabFragment;
import com.briretix.student.lib.mine.settings.player.PadPlayerSettingFragment;
import com.briretix.student.lib.mine.settings.pwd.APadModifyPwdFragment;
import com.briretix.student.lib.mine.settings.work.PadTeacherWorkSetFragment;
import com.briretix.student.lib.mine.util.CheckUpgradeUtil;
import com.briretix.student.lib.mine.util.Version;
import com.briretix.util.BriretixProp;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushSettingCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class APadSettingFragment extends BaseWebViewFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = APadSettingFragment.class.getSimpleName();
    ADeviceManageFragment deviceFragement;

    private RelativeLayout rlWorkSet;

    private RelativeLayout rlPwd;

    private RelativeLayout rlClear;

    private RelativeLayout rlAbout;

    private RelativeLayout rlEyes;

    private TextView tvEyeState;

    private RelativeLayout rlDeactivate;

    private RelativeLayout rlDevices;

    private RelativeLayout rlLab;

    private RelativeLayout rlPlayerSetting;

    private CheckBox mNoticeCheck;

    /**
     * Stays null until the upgrade check succeeds, so opening About earlier passes a null VERSION
     * argument.
     */
    private Version version;
    private LinearLayout llNewVersion;
    private TextView tvVersion;

    /**
     * Each open replaces the field with a new instance, so the close lambda always removes the
     * fragment it was created with.
     */
    PadTeacherWorkSetFragment workSetFragment;
    PadLabFragment padLabFragment;
    PadPlayerSettingFragment padPlayerSettingFragment;
    PadEyeProtectFragment eyeProtectFragment;
    AboutFragment aboutFragment;
    APadModifyPwdFragment modifyPwdFragment;

    private SimplealertDialog mNoticeDialog;
    /**
     * False until the auth response arrives, and left false if the request fails, so taps before
     * then get the informational deactivate dialog instead of the unregister page.
     */
    private boolean mHasCancelAccountAuth;
    private UnregisterFragment mUnregisterFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YXTLog.d(TAG, "onCreateView: before SPhoneLiveClassFragment");
        View rootView = inflater.inflate(R.layout.fragment_pad_teacher_setting, container, false);
        mContext = getActivity();
        initView(rootView);
        initData();
        // The request is tied to this fragment's lifecycle through AutoDispose, so a late response
        // never touches a destroyed fragment.
        getCancelAccountAuth();
        // A plain object is registered rather than the fragment, and it must be unregistered in
        // onDestroyView, or EventBus keeps it and the fragment referenced.
        EventBus.getDefault().register(mEventListener);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissing the cached dialog before the view goes away avoids showing a window for a
        // dead view; nulling it makes showNoticeDialog build a fresh one next time.
        if (mNoticeDialog != null) {
            mNoticeDialog.dismiss();
            mNoticeDialog = null;
        }

        EventBus.getDefault().unregister(mEventListener);
        super.onDestroyView();
    }

    private void initView(View rootView) {
        rlEyes = (RelativeLayout) rootView.findViewById(R.id.rlEyes);
        tvEyeState = (TextView) rootView.findViewById(R.id.tvEyeState);
        rlWorkSet = (RelativeLayout) rootView.findViewById(R.id.rlWorkSet);
        rlPwd = (RelativeLayout) rootView.findViewById(R.id.rlPwd);
        rlClear = (RelativeLayout) rootView.findViewById(R.id.rlClear);
        rlDevices = (RelativeLayout) rootView.findViewById(R.id.rlDevices);
        rlLab = (RelativeLayout) rootView.findViewById(R.id.rlLab);
        rlAbout = (RelativeLayout) rootView.findViewById(R.id.rlAbout);
        rlDeactivate = (RelativeLayout) rootView.findViewById(R.id.rlDeactivate);
        mNoticeCheck = rootView.findViewById(R.id.notice_check);
        // The switch starts from the saved "notice_switch" value, defaulting to on, and the
        // listener is attached only further down, so this setChecked triggers no push call.
        mNoticeCheck.setChecked(SpUtil.INSTANCE.getBoolenBriretix("notice_switch", true));
        rlPlayerSetting = rootView.findViewById(R.id.rlPlayerSetting);
        llNewVersion = rootView.findViewById(R.id.ll_new_version);
        tvVersion = rootView.findViewById(R.id.tv_version);

        // Third-party logins have no password to change here, so the password row is hidden.
        if (MainApplication.getApplication().mIsThirdLogin) {
            rlPwd.setVisibility(View.GONE);
        } else {
            rlPwd.setVisibility(View.VISIBLE);
        }
        tvVersion.setText(BriretixProp.getApp_ver());

        rlWorkSet.setOnClickListener(this);
        rlPwd.setOnClickListener(this);
        rlClear.setOnClickListener(this);
        rlDevices.setOnClickListener(this);
        rlAbout.setOnClickListener(this);
        rootView.findViewById(R.id.tv_personal_info_list).setOnClickListener(this);
        rootView.findViewById(R.id.tv_sdk_share_list).setOnClickListener(this);
        rlEyes.setOnClickListener(this);
        rlDeactivate.setOnClickListener(this);
        mNoticeCheck.setOnCheckedChangeListener(this);
        rlLab.setOnClickListener(this);
        rlPlayerSetting.setOnClickListener(this);

        // Teachers and assistants get the work-settings row and no eye-protection row; everyone
        // else gets the player and eye rows instead. The device row appears only when an
        // org-settings response exists and enables device management for that role.
        if (LoginRespUtil.isTeacherOrAssistant()) {
            rlEyes.setVisibility(View.GONE);
            if (OrgSettingUtil.Companion.getInstance().getOrgSettingResp() != null && OrgSettingUtil.Companion.getInstance().getOrgSettingResp().enableTeacherDeviceManage()) {
                rlDevices.setVisibility(View.VISIBLE);
            }
        } else {
            rlWorkSet.setVisibility(View.GONE);
            rlPlayerSetting.setVisibility(View.VISIBLE);
            showEyeState();
            if (OrgSettingUtil.Companion.getInstance().getOrgSettingResp() != null && OrgSettingUtil.Companion.getInstance().getOrgSettingResp().enableStudentDeviceManage()) {
                rlDevices.setVisibility(View.VISIBLE);
            }
        }
        // Runs after every view is found, because the upgrade callback writes to llNewVersion.
        doCheckUpgrade();
    }

    private void initData() {
        // Created on the thread running onCreateView, so messages are handled on the main thread,
        // which doLogout with an Activity needs.
        mBaseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Delayed logout after the account has been unregistered
                if (msg.what == 1000) {
                    // getActivity() can be null if the fragment has already detached when the
                    // delayed message arrives.
                    BaseLoginUtil.doLogout(getActivity(), false);
                }
            }
        };
    }


    private void doCheckUpgrade() {
        // Both success paths share one handler; on failure the new-version row keeps its layout
        // default.
        CheckUpgradeUtil.checkUpgrade(requireActivity(), this, new CheckUpgradeUtil.CheckUpgradeCallback() {
            @Override
            public void onSuccessAndNeedUpgrade(Version version) {
                isNeedShowUpdate(version);
            }

            @Override
            public void onSuccess(Version version) {
                isNeedShowUpdate(version);
            }

            @Override
            public void onFail(Throwable e) {

            }
        });
    }

    private void isNeedShowUpdate(Version version) {
        // Kept even when no update is shown, so toAbout can pass it along.
        APadSettingFragment.this.version = version;
        if (version.updateVersion != null) {
            int compare = CheckUpgradeUtil.compareVersion(version.updateVersion, BriretixProp.getApp_ver());
            // The row is shown only when compareVersion returns exactly 1; any other result, or a
            // null updateVersion, hides it.
            if (compare == 1) {
                llNewVersion.setVisibility(View.VISIBLE);
                return;
            }
        }
        llNewVersion.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlWorkSet:
                toWorkSet();
                break;
            case R.id.rlPwd:
                toModifyPwd();
                break;
            case R.id.rlClear:
                // Only the external cache is cleared, and the toast appears immediately after the
                // call.
                DataCleanUtil.cleanExternalCache(mContext);
                ToastUtil.showShort(mContext, R.string.clean_cache_over);
                break;
            case R.id.rlEyes:
                toProtectEyes();
                break;
            case R.id.rlDevices:
                toDevices();
                break;
            case R.id.rlLab:
                toLab();
                break;
            case R.id.rlDeactivate:
                // The result of getCancelAccountAuth decides the flow: with auth the unregister
                // web page opens in the container, and without it only a notice dialog is shown.
                if (mHasCancelAccountAuth) {
                    unregisterAccount(SingleUrlGetter.unregisterPhoneAccountUrl());
                } else {
                    deactivateAccount();
                }
                break;
            case R.id.rlAbout:
                toAbout();
                break;
            case R.id.tv_personal_info_list:
                PrivacyContentActivity.Companion.showPrivacy(mContext, PrivacyContentActivity.PERSONAL_INFO_LIST);
                break;
            case R.id.tv_sdk_share_list:
                PrivacyContentActivity.Companion.showPrivacy(mContext, PrivacyContentActivity.SDK_SHARE_LIST);
                break;
            case R.id.rlPlayerSetting:
                toPlayerSetting();
                break;
        }
    }

    private void toPlayerSetting() {
        // replace() drops whatever child is in rlSetContainer, so only one sub-setting is open at
        // a time. commitAllowingStateLoss lets the transaction run even after state was saved, at
        // the cost of it not being restored.
        padPlayerSettingFragment = new PadPlayerSettingFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(padPlayerSettingFragment).commitAllowingStateLoss();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, padPlayerSettingFragment).commitAllowingStateLoss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setNoticeCheck(buttonView, isChecked);
    }

    private void toAbout() {
        aboutFragment = new AboutFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(aboutFragment).commitAllowingStateLoss();
        });
        Bundle bundle = new Bundle();
        bundle.putParcelable(AboutFragment.VERSION, version);
        aboutFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, aboutFragment).commitAllowingStateLoss();
    }

    private void toWorkSet() {
        workSetFragment = new PadTeacherWorkSetFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(workSetFragment).commitAllowingStateLoss();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, workSetFragment).commitAllowingStateLoss();
    }

    private void toModifyPwd() {
        modifyPwdFragment = new APadModifyPwdFragment( () -> {
            getChildFragmentManager().beginTransaction().remove(modifyPwdFragment).commitAllowingStateLoss();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, modifyPwdFragment).commitAllowingStateLoss();
    }

    private void toProtectEyes() {
        eyeProtectFragment = new PadEyeProtectFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(eyeProtectFragment).commitAllowingStateLoss();
            // The eye setting may have changed inside the child, so the status text is re-read
            // from SpUtil on close.
            showEyeState();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, eyeProtectFragment).commitAllowingStateLoss();
    }

    private void showEyeState() {
        String state = SpUtil.isEyeProtectOpen() ? getString(R.string.general_open) : getString(R.string.general_close);
        tvEyeState.setText(state);
    }

    private void toDevices() {
        deviceFragement = ADeviceManageFragment.newInstance(() -> {
            getChildFragmentManager().beginTransaction().remove(deviceFragement).commitAllowingStateLoss();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, deviceFragement).commitAllowingStateLoss();
    }

    private void toLab() {
        padLabFragment = new PadLabFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(padLabFragment).commitAllowingStateLoss();
        });
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, padLabFragment).commitAllowingStateLoss();
    }

    private void deactivateAccount() {

        // Informational only: the single button just closes the dialog and nothing is deactivated.
        SimplealertDialog alertDialog = new SimplealertDialog(getActivity(),
                R.string.deactivate, R.string.deactivate_tips, R.string.commonui_iknown, true, R.style.MyDialogStyle);
        alertDialog.showIcon(true, R.drawable.ic__alert__yellow);
        alertDialog.ok.setTextColor(getResources().getColor(R.color.colorPrimary));
        alertDialog.show();
    }

    private void unregisterAccount(String unregisterUrl) {
        mUnregisterFragment = new UnregisterFragment(() -> {
            getChildFragmentManager().beginTransaction().remove(mUnregisterFragment).commitAllowingStateLoss();
        });
        Bundle bundle = new Bundle();
        bundle.putString("unregister_url", unregisterUrl);
        mUnregisterFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.rlSetContainer, mUnregisterFragment).commitAllowingStateLoss();
    }

    /**
     * Runs on the main thread. Ignores every SyncEvent except UNREGISTER_SUCCESS.
     */
    private Object mEventListener = new Object() {
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMainThread(SyncEvent eventData) {
            if (eventData == null) {
                return;
            }
            if (SyncEvent.UNREGISTER_SUCCESS == eventData) {
                // Picture-in-picture is asked to close first; logout follows about 100 ms later
                // through message 1000. A null handler skips the logout.
                EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
                if (mBaseHandler != null) {
                    mBaseHandler.sendEmptyMessageDelayed(1000, 100);
                }
            }
        }
    };

    private void setNoticeCheck(CompoundButton buttonView, boolean isChecked) {
        // With system notifications off the switch cannot take effect, so the dialog explains why.
        // Because this runs inside the checked-change callback, CompoundButton applies the nested
        // setChecked without notifying again.
        if (!NotificationUtil.isNotifyEnabled(getContext())) {
            showNoticeDialog();
            buttonView.setChecked(!isChecked);
            return;
        }

        PushAgent pushAgent = PushAgent.getInstance(MainApplication.getApplication().getApplicationContext());
        // With no push agent the change is undone at once and nothing is saved.
        if (pushAgent == null) {
            buttonView.setChecked(!isChecked);
            return;
        }
        // The new value is saved only when the SDK reports success; a failure flips the button
        // back.
        if (isChecked) {
            pushAgent.enable(new NoticeSettingCallback(buttonView, isChecked));
        } else {
            pushAgent.disable(new NoticeSettingCallback(buttonView, isChecked));
        }
    }

    private void showNoticeDialog() {
        // Built once with the app name in its message and reused; the isShowing check prevents
        // stacking a second copy on repeated taps.
        if (mNoticeDialog == null) {
            String messageNotify = String.format(getString(R.string.message_system_switch), YxtAppUtil.getAppName(getContext()));
            mNoticeDialog = new SimplealertDialog(getActivity(),
                    R.string.message_notify, messageNotify, R.string.commonui_iknown, true, R.style.MyDialogStyle);
        }
        mNoticeDialog.showIcon(true, R.drawable.ic__alert__yellow);
        mNoticeDialog.ok.setTextColor(getResources().getColor(R.color.colorPrimary));
        if (!mNoticeDialog.isShowing()) {
            mNoticeDialog.show();
        }
    }

    /**
     * Holds the button and the requested state so that the async SDK result can either persist the
     * state or undo it.
     */
    private class NoticeSettingCallback implements UPushSettingCallback {
        private CompoundButton buttonView;
        private boolean isCheck;

        public NoticeSettingCallback(CompoundButton buttonView, boolean isCheck) {
            this.buttonView = buttonView;
            this.isCheck = isCheck;
        }

        @Override
        public void onSuccess() {
            // Saved with the same "notice_switch" key that initView reads, so the switch reopens
            // in the accepted state.
            SpUtil.INSTANCE.saveBoolenApplyBriretix("notice_switch", isCheck);
        }

        @Override
        public void onFailure(String s, String s1) {
            if (buttonView != null) {
                // Reverting here happens outside the original callback, so the listener is
                // detached while the opposite value is set and then attached again.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(!isCheck);
                buttonView.setOnCheckedChangeListener(APadSettingFragment.this);
            }
        }
    }

    private void getCancelAccountAuth() {
        RetrofitHelper.getService().getCancelAccountAuth(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<CancelAccountAuthResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CancelAccountAuthResponse cancelAccountAuthResponse) {
                        // A null body leaves mHasCancelAccountAuth unchanged (false by default).
                        if (cancelAccountAuthResponse == null) {
                            return;
                        }
                        mHasCancelAccountAuth = cancelAccountAuthResponse.hasAuth;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; the flag stays false, so deactivate keeps showing the
                        // notice dialog.
                        YXTLog.e(TAG, "Get Cancel Account Auth exception. " + e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
