/*
 * The login screen (route /app/LoginActivity). It hosts the SMS-code form VerificationCodeFragment
 * and the account form (login name and password) that the form's "account login" link opens;
 * both need the privacy box ticked. A login sends LoginReq through LoginPowRepository.attach (the
 * server's proof-of-work) to loginByPhone or login. An answer with several accounts (mutiOrg)
 * lets the user choose one and logs in again with it. A login keeps the user (LoginRespUtil), ends
 * guest mode and opens the home screen of the organisation: CustomMainActivity for a custom one,
 * MainActivity otherwise. A start with a kept phone ticket or account (LoginStatusUtil.canAutoLogin)
 * logs in by itself; when that is refused the kept ticket is dropped and the forms stay. The
 * account form opens the register and forgot-password pages; a made account (RegisterEvent) is
 * logged in at once.
 */
package com.briretix.student.lib.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.LoginReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.http.util.login.LoginStatusUtil;
import cn.briretix.yxt.login.pow.LoginPowRepository;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.api.bak.LoginReqUtil;
import com.briretix.student.lib.app.MainActivity;
import com.briretix.student.lib.app.ai.CustomMainActivity;
import com.briretix.student.lib.login.privacy.PrivacyContentActivity;
import com.briretix.student.lib.login.pwd.ForgetPasswordFragment;
import com.briretix.student.lib.login.register.RegisterFragment;
import com.briretix.student.lib.model.event.RegisterEvent;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Route path lets ARouter open this screen by "/app/LoginActivity" instead of by class, for
 * example when a session ends elsewhere in the app.
 */
@Route(path = "/app/LoginActivity")
public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";

    /**
     * Holds every login request so onDestroy can clear it; an answer that arrives after the screen
     * is gone then never reaches onLoginAnswer or goMain.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Read through isPrivacySelected and by loginAccount; while it is unticked the account form
     * stops before any request is built.
     */
    private CheckBox mPrivacyBox;
    /**
     * The two forms share the screen: initData and the code-login link switch between them by
     * hiding one and showing the other.
     */
    private View mCodeForm;
    private View mAccountForm;
    private EditText mLoginName;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPrivacyBox = findViewById(R.id.cb_login_privacy);
        mCodeForm = findViewById(R.id.fl_login_code_form);
        mAccountForm = findViewById(R.id.ll_login_account_form);
        mLoginName = findViewById(R.id.et_login_account_name);
        mPassword = findViewById(R.id.et_login_account_password);
        findViewById(R.id.tv_login_agreement).setOnClickListener(
                v -> PrivacyContentActivity.Companion.showPrivacy(this, PrivacyContentActivity.USER_TYPE));
        findViewById(R.id.tv_login_privacy).setOnClickListener(
                v -> PrivacyContentActivity.Companion.showPrivacy(this, PrivacyContentActivity.PRIVACY_TYPE));
        findViewById(R.id.bt_login_account).setOnClickListener(v -> loginAccount());
        // The register page runs inside FragmentContainerActivity with the register URL as an
        // extra; a finished registration comes back as a RegisterEvent to onRegistered, not as an
        // activity result.
        findViewById(R.id.tv_login_register).setOnClickListener(v -> startActivity(page(RegisterFragment.class)
                .putExtra(RegisterFragment.REGISTER_URL, SingleUrlGetter.register(this))));
        findViewById(R.id.tv_login_forget_password).setOnClickListener(v -> startActivity(page(ForgetPasswordFragment.class)));
        findViewById(R.id.tv_login_code_login).setOnClickListener(v -> {
            mAccountForm.setVisibility(View.GONE);
            mCodeForm.setVisibility(View.VISIBLE);
        });
        // Only on a fresh start: after a recreation the fragment manager restores the
        // VerificationCodeFragment itself, and replacing it again would drop what the user had
        // typed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_login_code_form, new VerificationCodeFragment())
                    .commit();
        }
        // Paired with the unregister in onDestroy; without it onRegistered never runs.
        EventBus.getDefault().register(this);
        // Runs straight after the forms are set up, so a refused auto login leaves the user on
        // working forms.
        if (LoginStatusUtil.canAutoLogin()) {
            autoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposes any login still in flight, so its callbacks cannot start the home screen from a
        // destroyed activity.
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * Public so the hosted SMS form can check the same box before it acts.
     */
    public boolean isPrivacySelected() {
        return mPrivacyBox.isChecked();
    }

    /** Shows the account form (the SMS form's "account login" link). */
    public void initData() {
        mCodeForm.setVisibility(View.GONE);
        mAccountForm.setVisibility(View.VISIBLE);
        // An empty kept name leaves the field as it is, so the user types it.
        String loginName = SpUtil.INSTANCE.getLoginName();
        if (!TextUtils.isEmpty(loginName)) {
            mLoginName.setText(loginName);
        }
    }

    /**
     * The fragment class and the no-title flag travel as extras; FragmentContainerActivity hosts
     * any page this builds.
     */
    private Intent page(Class<?> fragment) {
        return new Intent(this, FragmentContainerActivity.class)
                .putExtra("fragment_content_class", fragment)
                .putExtra("no_title_bar", true);
    }

    /** The register page made an account: log in with it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegistered(RegisterEvent event) {
        // The event carries the plain password; it is hashed here just as loginAccount does, so
        // both account paths send the same form. Auto is false, so a refusal keeps the stored
        // login data.
        login(accountRequest(event.getUserName(), MD5.getMD5(event.getPassword())), false, false);
    }

    /** Joining a class takes an account: the user is asked to log in first. */
    public void joinClass() {
        ToastUtil.showShort(this, R.string.login_join_class_first);
    }

    /** Logs in with the phone-login ticket that checkSms kept. */
    public void loginPhone(String phone, String deviceId, String mobileCode) {
        // byPhone true routes the request to loginByPhone; auto false keeps stored data on a
        // refusal.
        login(phoneRequest(phone, deviceId, mobileCode), true, false);
    }

    /** Logs in again with the account chosen among the phone's accounts. */
    public void loginPhoneMutli(String phone, String loginName, Integer loginId, Integer loginType, String deviceId, int from) {
        YXTLog.i(TAG, "loginPhoneMutli " + loginName + " from " + from);
        // Reads the area code phoneRequest stored on an earlier phone login, or "86" if none was
        // stored.
        LoginReq request = phoneRequest(phone, deviceId, SpUtil.INSTANCE.getStringBriretix("mobile_area_code", "86"));
        // The login id and type name the chosen account among the phone's several accounts.
        request.setLoginId(loginId);
        request.setLoginType(loginType);
        login(request, true, false);
    }

    private LoginReq phoneRequest(String phone, String deviceId, String mobileCode) {
        // An empty code is not stored, so the area code kept earlier survives; the request still
        // carries the empty value.
        if (!TextUtils.isEmpty(mobileCode)) {
            SpUtil.INSTANCE.saveStringApplyBriretix("mobile_area_code", mobileCode);
        }
        LoginReq request = device(new LoginReq(), deviceId);
        request.setPhone(phone);
        request.setMobileCode(mobileCode);
        // The request id and token are the ticket kept for phone login; "" stands in when none is
        // kept.
        request.setRequestId(SpUtil.INSTANCE.getPhoneLoginRequestId(""));
        request.setRequestToken(SpUtil.INSTANCE.getPhoneLoginRequestToken(""));
        return request;
    }

    /**
     * Every request, phone or account, gets the same device fields here, so the server sees one
     * device description for both.
     */
    private LoginReq device(LoginReq request, String deviceId) {
        request.setDeviceId(deviceId);
        request.setDeviceName(LoginReqUtil.INSTANCE.getDeviceName());
        request.setSystemInfo(LoginReqUtil.INSTANCE.getSystemInfo());
        request.setClientVersion(LoginReqUtil.INSTANCE.getClientVersion());
        return request;
    }

    private void loginAccount() {
        if (!isPrivacySelected()) {
            ToastUtil.showShort(this, "请阅读并同意用户协议和隐私政策");
            return;
        }
        // The name is trimmed but the password is not, so spaces in a password count.
        String loginName = mLoginName.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password)) {
            ToastUtil.showShort(this, R.string.login_account_empty);
            return;
        }
        // Only the MD5 hash goes into the request; onLoginAnswer later keeps that same hash for
        // auto login.
        login(accountRequest(loginName, MD5.getMD5(password)), false, false);
    }

    private LoginReq accountRequest(String loginName, String passwordMd5) {
        LoginReq request = device(new LoginReq(), SpUtil.INSTANCE.getDeviceUUID().toLowerCase());
        request.setLoginName(loginName);
        request.setPassword(passwordMd5);
        return request;
    }

    private void autoLogin() {
        String phone = SpUtil.INSTANCE.getPhoneLoginRequestNum("");
        // The phone path needs both a kept number and a kept request id; with a number but no id
        // the account branch is taken instead.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(SpUtil.INSTANCE.getPhoneLoginRequestId(""))) {
            LoginReq request = phoneRequest(phone, SpUtil.INSTANCE.getDeviceUUID().toLowerCase(),
                    SpUtil.INSTANCE.getStringBriretix("mobile_area_code", "86"));
            LoginResp kept = LoginRespUtil.getUser();
            // Reuses the id and type of the user kept from the last login, so the request names
            // that same account.
            if (kept != null && kept.getMyid() != null) {
                request.setLoginId(kept.getMyid());
                request.setLoginType(kept.getUserType());
            }
            login(request, true, true);
        } else {
            // Account branch: the kept login name and the password hash stored by onLoginAnswer
            // after an earlier account login.
            login(accountRequest(SpUtil.INSTANCE.getLoginName(), SpUtil.INSTANCE.getPwdMd5()), false, true);
        }
    }

    /**
     * attach adds the server's proof-of-work and emits the request to send; flatMap then picks the
     * endpoint. The network work runs on the io thread and the answer on the main thread, because
     * it touches views and starts activities. auto only changes how a failure is handled.
     */
    private void login(LoginReq request, boolean byPhone, boolean auto) {
        mDisposables.add(LoginPowRepository.attach(request)
                .flatMap(withPow -> byPhone
                        ? RetrofitHelper.getService().loginByPhone(withPow)
                        : RetrofitHelper.getService().login(withPow))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> onLoginAnswer(request, resp, byPhone), error -> onLoginFailed(error, auto)));
    }

    private void onLoginAnswer(LoginReq request, LoginResp resp, boolean byPhone) {
        // No token but a non-empty account list means the phone has several accounts: nothing is
        // stored and no screen opens until the user picks one.
        if (TextUtils.isEmpty(resp.getAccess_token()) && resp.getMutiOrg() != null && !resp.getMutiOrg().isEmpty()) {
            VerificationCodeFragment form = (VerificationCodeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fl_login_code_form);
            // The SMS form is found by its container id; when it is absent the account list is
            // dropped and the screen stays as it is.
            if (form != null) {
                form.showMutiOrg(request.getPhone(), resp, null);
            }
            return;
        }
        LoginStatusUtil.setGuestMode(false);
        // Must come before the next lines, since getUserType and getUserOrgId read the user stored
        // here.
        LoginRespUtil.setUserInfo(resp);
        SpUtil.INSTANCE.setRole(LoginRespUtil.getUserType());
        SpUtil.INSTANCE.setLastLoginOrgid(LoginRespUtil.getUserOrgId());
        SpUtil.INSTANCE.setNickName(resp.getNickName());
        OrgSettingUtil.Companion.getInstance().loadOrgSetting(LoginRespUtil.getUserOrgId());
        OrgSettingUtil.Companion.getInstance().setAILearnAssess();
        // Only account logins keep the hash; phone requests carry no password.
        if (!byPhone) {
            SpUtil.INSTANCE.setPwdMd5(request.getPassword());
        }
        goMain();
    }

    private void onLoginFailed(Throwable error, boolean auto) {
        // Errors that are not ErrorResp, such as network or parse failures, get -1 and no server
        // message, so the generic check_fail text is shown.
        int code = error instanceof ErrorResp ? ((ErrorResp) error).getCode() : -1;
        YXTLog.e(TAG, "login failed code=" + code + " " + error);
        // A refused auto login clears the kept login data and password hash so they are not
        // reused; a refused manual attempt keeps them.
        if (auto) {
            BaseLoginUtil.clearLoginData();
            SpUtil.INSTANCE.setPwdMd5("");
        }
        String msg = error instanceof ErrorResp ? ((ErrorResp) error).getMsg() : null;
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showShort(this, R.string.check_fail);
        } else {
            ToastUtil.showShort(this, msg);
        }
    }

    private void goMain() {
        Intent intent = new Intent(this, MainApplication.getApplication().isCustomOrg()
                ? CustomMainActivity.class : MainActivity.class);
        // Forwards the data URI that launched this screen, so a link that led here reaches the
        // home screen.
        if (getIntent() != null && getIntent().getData() != null) {
            intent.setData(getIntent().getData());
        }
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back on the home screen does
        // not return here.
        finish();
    }
}
