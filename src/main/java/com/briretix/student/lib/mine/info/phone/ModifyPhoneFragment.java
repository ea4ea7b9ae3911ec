/*
 * Lets the signed-in user bind a phone number or replace the bound one, using an area-code picker,
 * a phone field, an SMS code field, a get-code button and a save button. Getting a code first asks
 * the server about the number, then runs a slider verification whose success starts a 60-second
 * countdown that locks the get-code button. Two text watchers keep the save and get-code buttons
 * in step with the fields. The shared mIsDomesticPhone flag, true only for area code 86, decides
 * the 11-digit limit and how strictly the number is checked. Saving posts the number, code and
 * area code, stores them on the cached user and shows a tip whose dismissal hands control to the
 * succeed callback or finishes the activity.
 */
package com.briretix.student.lib.mine.info.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.toast.PhoneTipDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BindPhoneReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.model.AreaCodeBean;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.string.PhoneUtil;
import cn.briretix.yxt.util.system.DeviceUUIDUtils;

import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;
import com.briretix.student.lib.login.areacode.AreaCodeActivity;
import com.briretix.student.lib.mine.info.UpdateMessageSucceed;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 绑定手机号码fragment
 */
public class ModifyPhoneFragment extends BaseWebViewFragment implements View.OnClickListener {
    TextView tvTitle;
    TextView saveTv;
    TextView securityCodetv;
    ImageView ivClearPhone;
    EditText phoneEt;
    EditText securityCodeEt;
    View view;
    Context mContext;
    /**
     * Optional host callback; when null, back navigation and success finish the host activity
     * instead.
     */
    private UpdateMessageSucceed succeed;
    private LinearLayout mAreaCodeRoot;
    /**
     * Last area code picked in AreaCodeActivity; stays null until a pick returns.
     */
    private AreaCodeBean.AreaCodeInfo mAreaCode;
    private TextView mAreaCodeText;
    /**
     * True only when mobileCode is "86"; recomputed in initView and after each area-code pick.
     */
    private boolean mIsDomesticPhone;
    /**
     * Created in onCreate so it already exists when onActivityResult forwards slider results to
     * it.
     */
    private SliderValidata mSliderValidata;
    @Override
    public String getName() {
        return "修改电话";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must be set before any verification starts, since its onSuccess is what
        // starts the countdown.
        mSliderValidata = new SliderValidata();
        mSliderValidata.setSliderListener(mSliderRsult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_phone, container, false);
        // Kept for toasts, dialogs and intents; it is the host activity, so it is null if the view
        // is built while the fragment is detached.
        mContext = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //画面显示时聚焦，处理返回键按钮
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // Acting only on ACTION_UP and returning true consumes the key, so one press
                // triggers back() or finish once rather than on both down and up.
                if (i == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(succeed!=null){
                        succeed.back();
                    }else {
                        ModifyPhoneFragment.this.getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }
    @Override
    public void onDestroyView() {
        timer.cancel();
        hasFinished = true;
        super.onDestroyView();
    }

    /**
     * Binds views and listeners, then sets the title and area code from the cached user;
     * addTextWatcher runs last so clearing the phone text here does not fire the watchers.
     */
    private void initView(View view) {
        ImageView backImage = view.findViewById(R.id.back_image);
        phoneEt = view.findViewById(R.id.phone_et);
        saveTv = view.findViewById(R.id.save);
        securityCodetv = view.findViewById(R.id.security_code_tv);
        securityCodeEt = view.findViewById(R.id.security_code_et);
        ivClearPhone = view.findViewById(R.id.ivClearPhone);
        mAreaCodeRoot = view.findViewById(R.id.area_code_root);
        mAreaCodeText = view.findViewById(R.id.area_code_text);
        ivClearPhone.setOnClickListener(this);
        mAreaCodeRoot.setOnClickListener(this);
        backImage.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        securityCodetv.setOnClickListener(this);
        tvTitle = view.findViewById(R.id.title_name);
        // A user with a stored mobile gets the modify title, otherwise the bind title; bindPhone
        // later compares this title to pick its success message.
        LoginResp user = LoginRespUtil.getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getMobile())) {
                tvTitle.setText(getString(R.string.modify_phone));
            } else {
                tvTitle.setText(getString(R.string.bind_phone));
            }
            // mobileCode already holds "86" from its field initializer, so an empty stored code
            // keeps that default.
            if (!TextUtils.isEmpty(user.getmCode())) {
                mobileCode = user.getmCode();
            }
        }
        // Adding "+" to both sides gives the same result as comparing mobileCode with "86".
        mIsDomesticPhone = TextUtils.equals("+" + mobileCode, "+86");
        mAreaCodeText.setText("+" + mobileCode);
        phoneEt.setText(null);
        addTextWatcher();
    }

    /**
     * Only type 3 has an effect: it writes the new number and the current mobileCode onto the
     * cached user and persists it; a null user is skipped.
     */
    public void saveInfo(int type, String result) {
        if (type == 3) {
            if (LoginRespUtil.getUser() != null) {
                LoginRespUtil.getUser().setMobile(result);
                LoginRespUtil.getUser().setmCode(mobileCode);
                LoginRespUtil.saveUserInfo();
            }
        }
    }

    /**
     * False while the countdown runs; setEnabled leaves the get-code button untouched until
     * onFinish sets this back.
     */
    private boolean hasFinished = true;
    /**
     * 获取验证码的计时器，60秒过。
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        // Each tick shows whole seconds left, e.g. 59,900 ms left shows "59s"; hasFinished is
        // cleared here on every tick.
        @Override
        public void onTick(long millisUntilFinished) {
            hasFinished = false;
            securityCodetv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the label and re-enables the button whatever the phone field holds at that
            // moment.
            hasFinished = true;
            securityCodetv.setText(R.string.get_security_code);
            securityCodetv.setEnabled(true);
            securityCodetv.setAlpha(1f);
        }
    };

    /**
     * Field initializers run at construction, so this default is in place before initView reads or
     * overrides it.
     */
    private String mobileCode = "86";
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.area_code_root:
                Intent intent = new Intent(mContext, AreaCodeActivity.class);
                // Request code 0 marks the area-code pick; onActivityResult sends every other
                // request code on to the slider check.
                startActivityForResult(intent, 0);
                break;
            case R.id.back_image:
                if(succeed!=null){
                    succeed.back();
                }else {
                    getActivity().finish();
                }
                break;
            case R.id.security_code_tv:
                // Get-code flow: validate locally, ask the server about the number, and on code 0
                // open the slider verification; the slider result then comes back through
                // onActivityResult.
                ViewUtil.disallowClick(v);
                String phoneNum = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                // Numbers with area code 86 must be exactly 11 characters; other area codes only
                // need to be non-empty here.
                if(mIsDomesticPhone && phoneNum.length() != 11){
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                // The second argument is 0 for teachers or assistants and 1 for everyone else.
                DataService.getService().checkMobile(phoneNum, LoginRespUtil.isTeacherOrAssistant() ? 0 : 1, new DataService.CheckUserWithImgCode() {
                    @Override
                    public void success(final int code) {
                        // The callback may arrive off the main thread, so the dialogs are posted
                        // to the UI thread.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            if (!isAdded()) {
                                return;
                            }
                            // Server code 110002 shows the phone_is_bond tip, 0 starts slider
                            // verification, and any other code shows get_sms_fail.
                            if (code == 110002) {
                                showTip(R.string.phone_is_bond, false);
                            } else if (code == 0) {
                                mSliderValidata.startSliderFragment(ModifyPhoneFragment.this);
                            } else {
                                showTip(R.string.get_sms_fail, false);
                            }
                        });
                    }
                    @Override
                    public void fail() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            if (isAdded()) {
                                showTip(R.string.get_sms_fail, false);
                            }
                        });
                    }
                });
                break;
            case R.id.save://保存
                ViewUtil.disallowClick(v);
                bindPhone(phoneEt.getText().toString().trim(), securityCodeEt.getText().toString().trim());
                break;
            case R.id.ivClearPhone:
                phoneEt.setText("");
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            mAreaCode = IntentCompat.getSerializableExtra(data, "intent_area_code", AreaCodeBean.AreaCodeInfo.class);
            // A result without an area code leaves the current code and label unchanged.
            if (mAreaCode == null) {
                return;
            }
            mobileCode = mAreaCode.getValue();
            mIsDomesticPhone = TextUtils.equals("+" + mobileCode, "+86");
            // The picker's label is shown while mobileCode takes its value, so the text shown need
            // not be "+" plus the code.
            mAreaCodeText.setText(mAreaCode.getLabel());
            mobileCode = mAreaCode.getValue();
            // Re-evaluates the get-code button under the new rule, since switching to or from 86
            // changes which numbers qualify.
            setEnabled(mIsDomesticPhone);
        } else {
            // Adds the current area code to the result intent before it is handed on with the
            // trimmed phone number.
            if (data != null){
                data.putExtra("intent_mobile_code", mobileCode);
            }
            // Only successful results are forwarded; a cancelled slider leaves the button as it
            // was, with no countdown.
            if (resultCode == Activity.RESULT_OK) {
                mSliderValidata.onActivityResult(requestCode, resultCode, data,getPhoneNum(), 6);
            }
        }
    }

    private String getPhoneNum() {
        return phoneEt.getText().toString().trim();
    }

    /**
     * 增加监听事件
     */
    private void addTextWatcher() {
        // Any edit to either field re-runs both button checks, so save is enabled only while both
        // fields hold text.
        securityCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                updateSaveColor();
                setEnabled(mIsDomesticPhone);
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = "";
                if (s != null) {
                    phoneNum = s.toString();
                }
                // With code 86, input beyond 11 characters is cut back, e.g. a 13-digit paste
                // keeps its first 11; setText re-enters this watcher, which then finds 11
                // characters and cuts nothing.
                if(mIsDomesticPhone){
                    if (phoneNum.length() > 11) {
                        phoneNum = phoneNum.substring(0, 11);
                        phoneEt.setText(phoneNum);
                        // Moves the cursor to the end, since setText would otherwise leave it at
                        // the start.
                        phoneEt.setSelection(phoneNum.length());
                    }
                }

                updateSaveColor();
                setEnabled(mIsDomesticPhone);
                // The clear icon shows only while the field holds text.
                if (phoneNum.length() == 0) {
                    ivClearPhone.setVisibility(View.GONE);
                } else {
                    if (ivClearPhone.getVisibility() != View.VISIBLE) {
                        ivClearPhone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 当手机号和验证码均有输入时，将保存按钮改为可点击
     */
    private void updateSaveColor() {
        // Both trimmed fields must be non-empty; whitespace alone counts as empty and keeps save
        // grey and disabled.
        if (!TextUtils.isEmpty(securityCodeEt.getText().toString().trim()) && !TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
            saveTv.setTextColor(ThemeManager.ct.primaryColor);
            saveTv.setEnabled(true);
        } else {
            saveTv.setTextColor(Color.parseColor("#CCCCCC"));
            saveTv.setEnabled(false);
        }
    }

    /**
     * 绑定或重绑手机号
     *
     * @param phoneNum     手机号
     * @param securityCode 验证码
     */
    private void bindPhone(final String phoneNum, String securityCode) {
        // The area code is sent along with the number, and the device UUID is lowercased;
        // AutoDispose drops the response if the fragment's lifecycle ends first.
        RetrofitHelper.getService().bindPhone(new BindPhoneReq(phoneNum, securityCode, "bind",mobileCode), DeviceUUIDUtils.getDeviceUUID().toLowerCase())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                            // Stores the number that was sent on the cached user together with
                            // mobileCode.
                            saveInfo(3, phoneNum);
                            getActivity().runOnUiThread(() -> {
                                // The title set in initView tells a modify from a first bind and
                                // picks the success message.
                                if (TextUtils.equals(tvTitle.getText().toString(), getString(R.string.modify_phone))) {
                                    showTip(R.string.modify_phone_succ, true);
                                } else {
                                    showTip(R.string.bind_phone_succ, true);
                                }
                            });
                        }
                , throwable -> {
                    // Only ErrorResp failures show a tip; other errors, and codes not listed
                    // below, show nothing and leave the user on this screen.
                    if (throwable instanceof ErrorResp) {
                        int code = ((ErrorResp) throwable).getCode();
                        getActivity().runOnUiThread(() -> {
                            if (6 == code || 110002 == code) {
                                showTip(R.string.modify_phone_fail_repeat, false);
                            } else if (111001 == code) {
                                showTip(R.string.wrong_sms_code, false);
                            } else if (111000 == code) {
                                showTip(R.string.security_code_error, false);
                            } else if (111002 == code) {
                                showTip(R.string.sms_limit, false);
                            } else if (111003 == code) {
                                showTip(R.string.wrong_phone, false);
                            } else if (110001 == code) {
                                showTip(R.string.wrong_phone, false);
                            } else if (110000 == code) {
                                showTip(R.string.wrong_loginname, false);
                            }
                        });
                    }
                });
    }

    /**
     * 根据输入框内容的多少设置“获取验证码”按钮的显示样式
     */
    private void setEnabled(boolean isPhoneNumber) {
        //倒计时未结束时不改变按钮状态
        if (!hasFinished) {
            // The countdown owns the button while it runs; without this check, typing would
            // re-enable it mid-countdown.
            return;
        }
        // For area code 86 the number must also pass PhoneUtil.isMobileNum; for other codes any
        // non-empty text enables the button.
        if(isPhoneNumber){
            if (!TextUtils.isEmpty(phoneEt.getText().toString().trim()) && PhoneUtil.isMobileNum(phoneEt.getText().toString().trim())) {
                securityCodetv.setEnabled(true);
                securityCodetv.setAlpha(1f);
            } else {
                securityCodetv.setEnabled(false);
                securityCodetv.setAlpha(0.4f);
            }
        }else {
            if (!TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                securityCodetv.setEnabled(true);
                securityCodetv.setAlpha(1f);
            } else {
                securityCodetv.setEnabled(false);
                securityCodetv.setAlpha(0.4f);
            }
        }

    }

    /**
     * 滑块验证回调，成功后开始倒计时
     */
    private SliderValidata.ISliderResult mSliderRsult = new SliderValidata.ISliderResult() {
        // Locks the button and starts the 60-second timer; its ticks then keep setEnabled from
        // changing the button until onFinish.
        @Override
        public void onSuccess() {
            securityCodetv.setEnabled(false);
            securityCodetv.setAlpha(0.4f);
            timer.start();
        }

        @Override
        public void onError(Throwable e) {
        }
    };

    /**
     * 显示提示内容
     *
     * @param resId     提示文字资源
     * @param isSuccess true 时对话框关闭后回调成功或结束页面
     */
    private void showTip(int resId, final boolean isSuccess) {
        // Success tips attach a dismiss listener that calls succeed("") or finishes the activity;
        // failure tips just close and leave the user on this screen.
        final PhoneTipDialog phoneTipDialog = new PhoneTipDialog(mContext, getString(resId), isSuccess);
        phoneTipDialog.setCanceledOnTouchOutside(true);
        phoneTipDialog.show();
        if(isSuccess){
            phoneTipDialog.setOnDismissListener(dialogInterface -> {
                if(succeed!=null){
                    succeed.succeed("");
                }else {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Set by the host before use; with no callback, back and success both finish the activity.
     */
    public void setSucceed(UpdateMessageSucceed succeed) {
        this.succeed = succeed;
    }

}
