/*
 * The student's settings on a phone (mine page -> settings, FragmentContainerActivity key
 * "setting_student", layout setting_stu_layout). The same settings as the pad hub
 * APadSettingFragment, but each one opens on its own screen: password, eye protection, devices,
 * player, lab and about through FragmentContainerActivity, the player settings in
 * PhonePlayerSettingActivity. Clearing the cache, the push switch, deactivation and logout act in
 * place; a finished deactivation (UnregisterFragment's UNREGISTER_SUCCESS) logs out, as on the pad.
 */
package com.briretix.student.lib.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.event.SyncEvent;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.response.OrgSettingResp;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.file.DataCleanUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.NotificationUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.databinding.SettingStuLayoutBinding;
import com.briretix.student.lib.mine.util.CheckUpgradeUtil;
import com.briretix.student.lib.mine.util.Version;
import com.briretix.util.BriretixProp;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushSettingCallback;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sets up each row from the org settings and the login type, starts the upgrade check and the
 * deactivation-rights request, and sends every row tap through onClick.
 */
public class SSettingFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "SSettingFragment";
    /** The settings pages, named by class for FragmentContainerActivity's "fragment_content_class". */
    private static final String PAGES = "com.briretix.student.lib.mine.settings.";
    /**
     * Each page is opened through FragmentContainerBuilder by its class name; the player settings
     * and the unregister page are started separately.
     */
    private static final String PASSWORD_PAGE = PAGES + "pwd.ModifyPasswordFragment";
    private static final String EYE_PROTECT_PAGE = PAGES + "eyeprotect.EyeProtectFragment";
    private static final String DEVICES_PAGE = PAGES + "device.ADeviceManageFragment";
    private static final String LAB_PAGE = PAGES + "lab.PadLabFragment";
    private static final String ABOUT_PAGE = PAGES + "about.AboutFragment";
    private static final String PLAYER_SCREEN = PAGES + "player.PhonePlayerSettingActivity";
    private static final String UNREGISTER_PAGE = "com.briretix.student.lib.login.register.UnregisterFragment";
    /** The argument the about page reads its Version from (AboutFragment.VERSION). */
    private static final String ABOUT_VERSION = "version";

    private SettingStuLayoutBinding binding;
    /** The upgrade check's answer, handed to the about page; null until it arrives. */
    private Version version;
    /**
     * Stays false until the server answers, so a tap on deactivate before the answer arrives shows
     * the alert rather than the unregister page.
     */
    private boolean hasCancelAccountAuth;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = SettingStuLayoutBinding.inflate(inflater, container, false);
        OrgSettingResp orgSetting = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        // A missing org setting hides both the device manager and the lab rows.
        binding.devicesRl.setVisibility(orgSetting != null && orgSetting.enableStudentDeviceManage() ? View.VISIBLE : View.GONE);
        binding.rlLab.setVisibility(orgSetting != null && orgSetting.showSettingLab() ? View.VISIBLE : View.GONE);
        // An account that logged in through a third party has no password to change here.
        binding.modifyRl.setVisibility(MainApplication.getApplication().mIsThirdLogin ? View.GONE : View.VISIBLE);
        binding.versionTv.setText(BriretixProp.getApp_ver());
        // Stays hidden unless showVersion finds a newer version.
        binding.llNewVersion.setVisibility(View.GONE);
        // With nothing saved yet, push counts as on.
        binding.noticeCheck.setChecked(SpUtil.INSTANCE.getBoolenBriretix("notice_switch", true));
        // The listener is attached after the saved state has been applied, so restoring the switch
        // does not call the push service.
        binding.noticeCheck.setOnCheckedChangeListener((buttonView, isChecked) -> setNotice(requireContext(), buttonView, isChecked));
        for (View row : new View[]{binding.modifyRl, binding.eyeProtectRl, binding.devicesRl, binding.playerSettingRl,
                binding.rlLab, binding.clearRl, binding.deactivateRl, binding.verisonRl, binding.loginoutRl}) {
            row.setOnClickListener(this);
        }
        // Both requests end in callbacks that touch binding, so they are started only after it has
        // been inflated.
        checkUpgrade();
        getCancelAccountAuth();
        // Paired with the unregister in onDestroyView, so no event reaches a view that has been
        // destroyed.
        EventBus.getDefault().register(this);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /** The account is deactivated: picture-in-picture closes, and the logout follows 100 ms later. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SyncEvent event) {
        // Every other SyncEvent is ignored here.
        if (SyncEvent.UNREGISTER_SUCCESS == event) {
            EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE);
            // Picture-in-picture is asked to close first; the logout is posted 100 ms later on the
            // main looper rather than run at once.
            new Handler(Looper.getMainLooper()).postDelayed(() -> BaseLoginUtil.doLogout(getActivity(), false), 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The eye protection page may have changed the setting.
        binding.tvEyeProtectStatus.setText(SpUtil.INSTANCE.isEyeProtectOpen() ? R.string.general_open : R.string.general_close);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.modify_rl) {
            open(PASSWORD_PAGE, R.string.modify_pwd, null);
        } else if (id == R.id.eye_protect_rl) {
            // A title of 0 makes open() hide the container's title bar, so the eye protection and
            // lab pages show their own headers.
            open(EYE_PROTECT_PAGE, 0, null);
        } else if (id == R.id.devices_rl) {
            open(DEVICES_PAGE, R.string.device_manage, null);
        } else if (id == R.id.player_setting_rl) {
            // The player settings screen is an activity of its own, so it is started by class name
            // rather than through the fragment container.
            startActivity(new Intent().setClassName(requireContext(), PLAYER_SCREEN));
        } else if (id == R.id.rl_lab) {
            open(LAB_PAGE, 0, null);
        } else if (id == R.id.clear_rl) {
            // The toast comes straight after the call and does not depend on what the clean did.
            DataCleanUtil.cleanExternalCache(requireContext());
            ToastUtil.showShort(requireContext(), R.string.clean_cache_over);
        } else if (id == R.id.deactivate_rl) {
            deactivate();
        } else if (id == R.id.verison_rl) {
            // version is null until the upgrade check answers, and open() then leaves the version
            // argument out.
            open(ABOUT_PAGE, 0, version);
        } else if (id == R.id.loginout_rl) {
            BaseLoginUtil.doLogout(requireActivity(), false);
        }
    }

    /** A settings page on its own screen; title 0 leaves the page its own header. */
    private void open(String page, int title, Version aboutVersion) {
        // no_title_bar is true exactly when no title is given. For example, the password page
        // passes R.string.modify_pwd, so the container shows a title bar with that string.
        FragmentContainerBuilder builder = new FragmentContainerBuilder(requireContext())
                .putExtra("fragment_content_class", page)
                .putExtra("no_title_bar", title == 0);
        if (title != 0) {
            builder.putExtra("title", getString(title));
        }
        if (aboutVersion != null) {
            builder.putExtra(ABOUT_VERSION, aboutVersion);
        }
        builder.start();
    }

    private void deactivate() {
        // The unregister page opens only when the server granted the right; otherwise an alert
        // explains the deactivation.
        if (hasCancelAccountAuth) {
            new FragmentContainerBuilder(requireContext())
                    .putExtra("fragment_content_class", UNREGISTER_PAGE)
                    .putExtra("no_title_bar", true)
                    .putExtra("unregister_url", SingleUrlGetter.unregisterPhoneAccountUrl())
                    .start();
        } else {
            SimplealertDialog alertDialog = new SimplealertDialog(getActivity(),
                    R.string.deactivate, R.string.deactivate_tips, R.string.commonui_iknown, true, R.style.MyDialogStyle);
            alertDialog.showIcon(true, R.drawable.ic__alert__yellow);
            alertDialog.show();
        }
    }

    private void checkUpgrade() {
        // Both success callbacks store the answer and update the badge; a failure leaves version
        // null and the badge hidden.
        CheckUpgradeUtil.checkUpgrade(requireActivity(), this, new CheckUpgradeUtil.CheckUpgradeCallback() {
            @Override
            public void onSuccess(Version v) {
                showVersion(v);
            }

            @Override
            public void onSuccessAndNeedUpgrade(Version v) {
                showVersion(v);
            }

            @Override
            public void onFail(Throwable throwable) {
            }
        });
    }

    private void showVersion(Version v) {
        version = v;
        // A compareVersion result of exactly 1 counts as the update being newer than the installed
        // version; a missing updateVersion never shows the badge.
        boolean newer = v.updateVersion != null && CheckUpgradeUtil.compareVersion(v.updateVersion, BriretixProp.getApp_ver()) == 1;
        binding.llNewVersion.setVisibility(newer ? View.VISIBLE : View.GONE);
    }

    private void getCancelAccountAuth() {
        RetrofitHelper.getService().getCancelAccountAuth(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> hasCancelAccountAuth = resp.hasAuth,
                        throwable -> YXTLog.e(TAG, "Get Cancel Account Auth exception. " + throwable));
    }

    /**
     * Push on or off as the switch says (the phone settings and the teacher's mine page), remembered
     * once the push service agrees; the switch goes back when notifications are not allowed or the
     * service refuses.
     */
    public static void setNotice(Context context, CompoundButton noticeCheck, boolean isChecked) {
        // a switch set back after the service refused asks the service nothing again
        if (Boolean.TRUE.equals(noticeCheck.getTag())) {
            return;
        }
        if (!NotificationUtil.isNotifyEnabled(context)) {
            // The switch is flipped back without calling the push service.
            noticeCheck.setChecked(!isChecked);
            ToastUtil.showShort(context, R.string.message_notify);
            return;
        }
        UPushSettingCallback callback = new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                // The choice is saved only on success, so after a refusal the stored value keeps
                // the earlier state.
                SpUtil.INSTANCE.saveBoolenApplyBriretix("notice_switch", isChecked);
            }

            @Override
            public void onFailure(String s, String s1) {
                // The reset runs through the switch's post, on its UI thread. The tag is set
                // around setChecked so that the listener call it triggers returns at the guard
                // above, then it is cleared so the next user tap works again.
                noticeCheck.post(() -> {
                    noticeCheck.setTag(Boolean.TRUE);
                    noticeCheck.setChecked(!isChecked);
                    noticeCheck.setTag(null);
                });
            }
        };
        // The push agent is fetched with the application context, never with the caller's context.
        PushAgent pushAgent = PushAgent.getInstance(context.getApplicationContext());
        if (isChecked) {
            pushAgent.enable(callback);
        } else {
            pushAgent.disable(callback);
        }
    }
}
