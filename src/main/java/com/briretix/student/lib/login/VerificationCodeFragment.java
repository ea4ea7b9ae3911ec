/*
 * Runs the phone-number and SMS-code login form inside LoginActivity. Tapping the code button
 * first checks the number, then starts slider validation through SliderValidata. That result
 * returns through onActivityResult and is forwarded to SliderValidata; on success the listener
 * disables the button and starts a 60-second countdown. The login button sends phone, code, area
 * code and device id to checkSms, then calls LoginActivity.loginPhone on code 0 or shows an error
 * tip. Area code comes from preferences or AreaCodeActivity and sets mobileCode and
 * mIsDomesticPhone, which decide the 11-digit limit and how the number is checked. The text
 * watchers and the timer share hasFinished to keep the code button consistent.
 */
package com.briretix.student.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.toast.PhoneTipDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.model.AreaCodeBean;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.string.PhoneUtil;
import cn.briretix.yxt.util.system.SoftKeyboardUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.login.account.SelectAccountDialog;
import com.briretix.student.lib.login.areacode.AreaCodeActivity;
import com.briretix.util.BriretixProp;

public class VerificationCodeFragment extends BaseWebViewFragment implements View.OnClickListener {

    private View view;
    private LinearLayout mAreaCodeRoot;
    private TextView mAreaCodeText;
    private TextView tv_security_code;
    private EditText et_phone;
    private EditText et_security_code;
    private TextView tvUserNameLogin;
    private Button bt_login;
    LoginActivity mLoginActivity;
    private static final String TAG = VerificationCodeFragment.class.getName();
    private ImageView image_clear_phone;
    private TextView tvJoinClass;
    /**
     * False while the countdown runs. setEnabled returns early in that state, so typing cannot
     * re-enable the code button mid-countdown.
     */
    private boolean hasFinished = true;
    /**
     * Default area code without "+". It is replaced by the stored preference in initData or by a
     * picked entry.
     */
    private String mobileCode = "86";
    /**
     * Set only by the area-code picker. When non-null, the login click re-reads mobileCode from
     * it.
     */
    private AreaCodeBean.AreaCodeInfo mAreaCode;
    /**
     * True only for +86. It turns on truncation to 11 characters, the exact-length check and the
     * PhoneUtil.isMobileNum check.
     */
    private boolean mIsDomesticPhone;
    private SliderValidata mSliderValidata;
    /**
     * Registered with mSliderValidata in onCreate. On success the code button is locked and the
     * timer started, and the timer unlocks it. Errors are ignored, leaving the button as it was.
     */
    private SliderValidata.ISliderResult mSliderRsult = new SliderValidata.ISliderResult() {
        @Override
        public void onSuccess() {
            tv_security_code.setEnabled(false);
            tv_security_code.setAlpha(0.4f);
            timer.start();
        }

        @Override
        public void onError(@NonNull Throwable e) {

        }
    };

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set only when the host is LoginActivity. The join-class click checks it for null; the
        // login click uses it directly.
        if (context instanceof LoginActivity) {
            mLoginActivity = (LoginActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSliderValidata = new SliderValidata();
        mSliderValidata.setSliderListener(mSliderRsult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_verification_code_login, container, false);
        initViews(view);
        initData();
        configThemeUI();
        return view;
    }

    @Override
    public void initViews(View view) {
        et_phone = view.findViewById(R.id.et_verify_code_phone);
        image_clear_phone = view.findViewById(R.id.tv_verify_code_clear_name);
        tv_security_code = view.findViewById(R.id.tv_verify_code_security_code);
        et_security_code = view.findViewById(R.id.et_verify_code_security_code);
        bt_login = view.findViewById(R.id.bt_verify_code_login);
        tvUserNameLogin = view.findViewById(R.id.tv_verify_code_username_login);
        tvJoinClass = view.findViewById(R.id.tv_verify_code_join_class);
        mAreaCodeRoot = view.findViewById(R.id.ll_verify_code_area_code_root);
        mAreaCodeText = view.findViewById(R.id.ll_verify_code_area_code_text);
        // Removes CR and LF from typed or pasted text; returning null keeps the input as is.
        // Example: pasting "1234\n" inserts "1234".
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            String result = source.subSequence(start, end)
                    .toString()
                    .replace("\r", "")
                    .replace("\n", "");

            if (source.subSequence(start, end).toString().equals(result)) {
                return null;
            }

            return result;
        };

        et_security_code.setFilters(new InputFilter[]{filter});
        image_clear_phone.setOnClickListener(this);
        tv_security_code.setOnClickListener(this);
        tvUserNameLogin.setOnClickListener(this);
        if (tvJoinClass != null) {
            tvJoinClass.setOnClickListener(this);
        }
        bt_login.setOnClickListener(this);
        mAreaCodeRoot.setOnClickListener(this);
        addTextWatcher();
        initLoginBtn();
    }

    private void initData() {
        // An empty stored value keeps the default "86".
        String mobileAreaCodeString = SpUtil.INSTANCE.getStringBriretix("mobile_area_code");
        if (!TextUtils.isEmpty(mobileAreaCodeString)) {
            mobileCode = mobileAreaCodeString;
        }
        String areaCodeParam = "+" + mobileCode;
        mAreaCodeText.setText(areaCodeParam);
        // Example: a stored "852" becomes "+852", so mIsDomesticPhone is false and any non-empty
        // number enables the code button.
        mIsDomesticPhone = TextUtils.equals(areaCodeParam, "+86");
    }

    @Override
    public void configThemeUI() {
        PaintDrawable btnDrawable = new PaintDrawable(ThemeManager.ct.primaryColor);
        btnDrawable.setCornerRadius(ViewUtil.dp2px(getContext(), 4));
        if (bt_login != null) {
            bt_login.setBackground(btnDrawable);
        }

        btnDrawable = new PaintDrawable(ThemeManager.ct.primaryColor);
        btnDrawable.setCornerRadius(ViewUtil.dp2px(getContext(), 2));
        if (tv_security_code != null) {
            tv_security_code.setBackground(btnDrawable);
        }
        if (tvJoinClass != null) {
            tvJoinClass.setTextColor(ThemeManager.ct.primaryColor);
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        hasFinished = true;
        super.onDestroyView();
    }


    private void addTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates both the login button and the code button.
                setLoginButton();
                setEnabled(mIsDomesticPhone);
            }
        };
        et_security_code.addTextChangedListener(textWatcher);
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s != null ? s.toString() : "";
                //专门用中国区做限制
                if (mIsDomesticPhone && text.length() > 11) {
                    text = text.substring(0, 11);
                    et_phone.setText(text);
                    // Moves the cursor to the end, since setText would otherwise reset it.
                    et_phone.setSelection(text.length());
                }
                setLoginButton();
                setEnabled(mIsDomesticPhone);
                if (text.length() == 0) {
                    image_clear_phone.setVisibility(View.GONE);
                } else {
                    if (image_clear_phone.getVisibility() != View.VISIBLE)
                        image_clear_phone.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Enabled only when both the trimmed phone and the trimmed code are non-empty. The code's
     * format is not checked here.
     */
    private void setLoginButton() {
        if (TextUtils.isEmpty(et_phone.getText().toString().trim()) || TextUtils.isEmpty(et_security_code.getText().toString().trim())) {
            bt_login.setEnabled(false);
            bt_login.setAlpha(0.4f);
        } else {
            bt_login.setEnabled(true);
            bt_login.setAlpha(1.0f);
        }
    }

    /**
     * For +86 the number must also pass PhoneUtil.isMobileNum. For other regions any non-empty
     * number enables the button.
     */
    private void setEnabled(boolean mobileIsdomestic) {
        if (!hasFinished) return;
        if (mobileIsdomestic) {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim()) || !PhoneUtil.isMobileNum(et_phone.getText().toString().trim())) {
                tv_security_code.setEnabled(false);
                tv_security_code.setAlpha(0.4f);
            } else {
                tv_security_code.setEnabled(true);
                tv_security_code.setAlpha(1.0f);
            }
        } else {
            if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                tv_security_code.setEnabled(false);
                tv_security_code.setAlpha(0.4f);
            } else {
                tv_security_code.setEnabled(true);
                tv_security_code.setAlpha(1.0f);
            }
        }
    }

    /**
     * Posts the dialog to the UI thread, so callers on any thread can use it. It is skipped when
     * the fragment has no activity.
     */
    private void showTip(int messageId, boolean isSuccess) {
        Activity activity = getActivity();
        if (activity == null) {
            YXTLog.d(TAG, "getActivity() is null");
            return;
        }
        activity.runOnUiThread(() -> {
            PhoneTipDialog tipDialog = new PhoneTipDialog(mContext, getString(messageId), isSuccess);
            tipDialog.setCanceledOnTouchOutside(true);

            tipDialog.show();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_verify_code_login:
                // The privacy agreement must be accepted before any network call is made.
                if (!mLoginActivity.isPrivacySelected()) {
                    SoftKeyboardUtil.hideInputManager(getContext());
                    ToastUtil.showShort(getContext(), "请阅读并同意用户协议和隐私政策");
                    return;
                }
                // A picked area code takes precedence over the stored one.
                if (null != mAreaCode) {
                    mobileCode = mAreaCode.getValue();
                }
                // The callback may arrive off the UI thread, so both outcomes are posted back
                // through runOnUiThread after checking that the activity still exists.
                DataService.getService().checkSms(et_phone.getText().toString().trim(), et_security_code.getText().toString().trim(), mobileCode, SpUtil.INSTANCE.getDeviceUUID().toLowerCase(), new DataService.CheckUserWithImgCode() {
                    @Override
                    public void success(int code) {
                        Activity activity = getActivity();
                        if (activity == null) {
                            YXTLog.d(TAG, "getActivity() is null");
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            // Code 0 means the SMS code passed, and login proceeds with the same
                            // phone, lowercase UUID and area code.
                            if (code == 0) {
                                YXTLog.d(TAG, "开始登录");
                                ((LoginActivity) getActivity()).loginPhone(et_phone.getText().toString().trim(), SpUtil.INSTANCE.getDeviceUUID().toLowerCase(), mobileCode);
                            } else {
                                YXTLog.d(TAG, "未验证通过，无法登录。code=" + code);
                                processWrongCode(code);
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        YXTLog.d(TAG, "无法登录，验证失败");
                        Activity activity = getActivity();
                        if (activity == null) {
                            YXTLog.d(TAG, "getActivity() is null");
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            // A failed request is mapped to -1, which falls to the default
                            // check_fail tip.
                            processWrongCode(-1);
                        });
                    }
                });
                break;
            case R.id.tv_verify_code_username_login:
                Activity activity = getActivity();
                if (activity == null) {
                    YXTLog.d(TAG, "getActivity() is null");
                    return;
                }
                ((LoginActivity) getActivity()).initData();
                break;
            case R.id.tv_verify_code_security_code:
                ViewUtil.disallowClick(v);
                String phone = et_phone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                } else if (mIsDomesticPhone && phone.length() != 11) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                // The slider result comes back through onActivityResult's else branch.
                mSliderValidata.startSliderFragment(this);
                break;
            case R.id.tv_verify_code_clear_name:
                // Clearing fires the phone watcher, which hides this icon and disables both
                // buttons.
                et_phone.setText("");
                break;
            case R.id.tv_verify_code_join_class:
                if (null == mLoginActivity) {
                    YXTLog.i(TAG, "join class, activity is null");
                    return;
                }
                YXTLog.i(TAG, "onClick join class");
                mLoginActivity.joinClass();
                break;
            case R.id.ll_verify_code_area_code_root:
                Intent intent = new Intent(mContext, AreaCodeActivity.class);
                // Request code 0 marks the picker result apart from the slider result in
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
        }
    }


    private void initLoginBtn() {
        // The server flag picks the login button label. "p!" or empty shows the plain login text;
        // an unlisted flag keeps the layout's text.
        String serverFlag = BriretixProp.getServer_env();
        if (serverFlag.equals("p!") || TextUtils.isEmpty(serverFlag)) {
            bt_login.setText(R.string.login);
        } else if (serverFlag.equals("d!")) {
            bt_login.setText(R.string.login_dev);
        } else if (serverFlag.equals("t!")) {
            bt_login.setText(R.string.login_test);
        } else if (serverFlag.equals("u!")) {
            bt_login.setText(R.string.login_usa);
        } else if (serverFlag.equals("b!")) {
            bt_login.setText(R.string.login_gray);
        } else if (serverFlag.equals("y!")) {
            bt_login.setText(R.string.login_yangguan);
        }
    }

    /**
     * Shows an account chooser built from mutiOrgMap. The chosen account's login name, id and type
     * go to LoginActivity.loginPhoneMutli with the lowercase device UUID and 1.
     */
    public void showMutiOrg(String phoneNum, LoginResp mutiOrgMap, String account) {
        SelectAccountDialog selectAccountDialog = new SelectAccountDialog(getContext(), mutiOrgMap, mutiOrgAccount -> {
            YXTLog.d(TAG, "登录传参  " + phoneNum + "  " + mutiOrgAccount.getLoginId() + "  " + mutiOrgAccount.getLoginType() + "   " + mutiOrgAccount.getLoginName());

            Activity activity = getActivity();
            if (activity == null) {
                YXTLog.d(TAG, "getActivity() is null");
                return;
            }
            ((LoginActivity) getActivity()).loginPhoneMutli(phoneNum, mutiOrgAccount.getLoginName(), mutiOrgAccount.getLoginId(), mutiOrgAccount.getLoginType(), SpUtil.INSTANCE.getDeviceUUID().toLowerCase(), 1);
        });
        selectAccountDialog.show();
    }

    /**
     * Maps a checkSms code to a tip. 155 and 105 share wrong_phone. Any other value, including -1
     * from fail(), shows check_fail.
     */
    private void processWrongCode(int code) {
        switch (code) {
            case 155:
                showTip(R.string.wrong_phone, false);
                break;
            case 101:
                showTip(R.string.security_code_error, false);
                break;
            case 102:
                showTip(R.string.wrong_sms_code, false);
                break;
            case 103:
                showTip(R.string.sms_limit, false);
                break;
            case 104:
                showTip(R.string.wrong_loginname, false);
                break;
            case 105:
                showTip(R.string.wrong_phone, false);
                break;
            default:
                showTip(R.string.check_fail, false);
                break;
        }
    }

    private String getPhoneNum() {
        return et_phone.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 0 with data is treated as the area-code pick; every other result goes to
        // SliderValidata.
        if (requestCode == 0 && data != null) {
            mAreaCode = IntentCompat.getSerializableExtra(data, "intent_area_code", AreaCodeBean.AreaCodeInfo.class);
            if (null == mAreaCode) return;
            mobileCode = mAreaCode.getValue();
            // Example: a picked value "1" gives "+1", which is not "+86", so the 11-digit rules
            // stop applying and the code button is re-evaluated.
            mIsDomesticPhone = TextUtils.equals("+" + mobileCode, "+86");
            mAreaCodeText.setText(mAreaCode.getLabel());
            setEnabled(mIsDomesticPhone);
        } else {
            if (data != null) {
                // Adds the current area code under "intent_mobile_code" before SliderValidata
                // receives the result, the trimmed phone and 3.
                data.putExtra("intent_mobile_code", mobileCode);
            }
            mSliderValidata.onActivityResult(requestCode, resultCode, data, getPhoneNum(), 3);
        }
    }

    interface DomainInterface {
        void next();
    }
    /**
     * Counts 60000 ms in 1000 ms ticks. onTick shows whole seconds left, for example 59999 ms
     * becomes "59s".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            hasFinished = false;
            tv_security_code.setText(millisUntilFinished / 1000 + "s");
        }

        // Re-enables the code button whatever the phone field holds, and resets hasFinished so
        // setEnabled acts on the next edit.
        @Override
        public void onFinish() {
            hasFinished = true;
            tv_security_code.setText(R.string.get_security_code);
            tv_security_code.setEnabled(true);
            tv_security_code.setAlpha(1.0f);
        }
    };
}
