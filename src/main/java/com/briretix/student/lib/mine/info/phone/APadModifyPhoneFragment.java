/*
 * Lets a signed-in user bind or change the account's phone number in a pad layout. The user picks
 * an area code, enters a number, passes a server check and a slider check to get an SMS code, then
 * submits the number and the code. initView wires the inputs, and two text watchers plus
 * setEnabled keep the get-code and OK buttons' enabled state and alpha in step with the input and
 * the 60-second countdown. The watchers, the click handler, the activity results and the timer all
 * share mobileCode, mIsDomesticPhone and hasFinished. Results go out through the
 * UpdateMessageSucceed callback, which must be set with setSucceed for the back button and the
 * success tip to close the screen.
 */
package com.briretix.student.lib.mine.info.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.PhoneTipDialog;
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
 * 绑定、修改手机号
 */

public class APadModifyPhoneFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Receives succeed(...) after a saved change and back() when leaving; while it is null, the
     * back button does nothing and dismissing the success tip closes nothing.
     */
    private UpdateMessageSucceed succeed;

    private TextView tvTitle;
    private RelativeLayout rlBack;
    private EditText etPhone, etCode;
    private TextView tvObtainCode, tvOK;

    /*上次点击确定按钮的时间，单位：ms*/
    private long clickOkTime = 0;
    /*上次点击获取验证码的时间，单位：ms*/
    private long clickCodeTime = 0;

    private TextView mAreaCodeText;
    private AreaCodeBean.AreaCodeInfo mAreaCode;
    private LinearLayout mAreaCodeRoot;
    /**
     * True only when mobileCode is "86"; it turns on the 11-character limit and the
     * PhoneUtil.isMobileNum check in setEnabled.
     */
    private boolean mIsDomesticPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pad_modify_phone, container, false);
        // showTip and the area-code Intent reuse mContext later, so it is set before initView
        // wires any listener.
        mContext = getActivity();
        initView(view);
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        rlBack = (RelativeLayout) view.findViewById(R.id.rlBack);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etCode = (EditText) view.findViewById(R.id.etCode);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvObtainCode = (TextView) view.findViewById(R.id.tvObtainCode);
        tvOK = (TextView) view.findViewById(R.id.tvOK);
        mAreaCodeRoot=view.findViewById(R.id.area_code_root);
        mAreaCodeText=view.findViewById(R.id.area_code_text);

        // Both buttons start disabled; only the text watchers, setEnabled and the countdown's
        // onFinish enable them.
        tvObtainCode.setEnabled(false);
        tvOK.setEnabled(false);

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String phone="";
                if(editable!=null) {
                    phone = editable.toString();
                }
                // Domestic numbers are cut to 11 characters: pasting 13 digits keeps the first 11,
                // and setText fires this watcher again with 11 characters, which passes this
                // check, so it does not loop. setSelection keeps the cursor at the end.
                if(mIsDomesticPhone&&phone.length()>11){
                    phone=phone.substring(0,11);
                    etPhone.setText(phone);
                    etPhone.setSelection(phone.length());
                }
                // An empty phone also disables OK, even if a code is typed; a non-empty phone only
                // enables the get-code button, and OK waits for the code watcher.
                if (TextUtils.isEmpty(phone.toString())) {
                    tvObtainCode.setAlpha(0.4f);
                    tvObtainCode.setEnabled(false);
                    tvOK.setAlpha(0.4f);
                    tvOK.setEnabled(false);
                } else {
                    tvObtainCode.setAlpha(1f);
                    tvObtainCode.setEnabled(true);
                }
                // Runs after the plain empty check so the domestic format check can disable the
                // get-code button again, except while the countdown runs.
                setEnabled(mIsDomesticPhone);
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // OK depends only on the code field being non-empty; the phone and the code are
                // judged by the server in bindPhone.
                if (!TextUtils.isEmpty(editable.toString())) {
                    tvOK.setAlpha(1f);
                    tvOK.setEnabled(true);
                } else {
                    tvOK.setAlpha(0.4f);
                    tvOK.setEnabled(false);
                }
                setEnabled(mIsDomesticPhone);
            }
        });

        rlBack.setOnClickListener(this);
        tvObtainCode.setOnClickListener(this);
        tvOK.setOnClickListener(this);
        mAreaCodeRoot.setOnClickListener(this);
        // The slider listener must be set before any slider starts, since its onSuccess is what
        // starts the countdown.
        mSliderValidata = new SliderValidata();
        mSliderValidata.setSliderListener(mSliderRsult);
        LoginResp loginResp = LoginRespUtil.getUser();
        if (loginResp != null) {
            if (!TextUtils.isEmpty(loginResp.getMobile())) {
                tvTitle.setText(getString(R.string.modify_phone));
            } else {
                tvTitle.setText(getString(R.string.bind_phone));
            }
            // A stored area code replaces the default "86" here, so a value passed earlier through
            // setMobileCode is overwritten when the user has one.
            if(!TextUtils.isEmpty(loginResp.getmCode())) {
                mobileCode = loginResp.getmCode();
            }
        }
        // Prefixing both sides with "+" compares mobileCode against "86"; for example, "852" gives
        // false and lifts the 11-character limit.
        mIsDomesticPhone = TextUtils.equals("+"+mobileCode,"+86");
        mAreaCodeText.setText("+"+mobileCode);
    }

    /**
     * 点击事件实现类
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                if (null != succeed) {
                    // Cancelling a running countdown stops its ticks from writing to tvObtainCode
                    // after the screen closes.
                    if (!hasFinished)
                        timer.cancel();
                    succeed.back();
                }
                break;
            case R.id.tvObtainCode:
                ViewUtil.disallowClick(v);

                // Clicks closer than 1500 ms to the last accepted one are dropped: after an
                // accepted click at t=10000, one at t=11000 is ignored and one at t=11600 is
                // accepted. clickCodeTime starts at 0, so the first click always passes.
                if (System.currentTimeMillis() - clickCodeTime >= 1500) {
                    clickCodeTime = System.currentTimeMillis();
                    // The role flag is 0 for teachers or assistants and 1 otherwise. Each callback
                    // switches to the UI thread before showing a tip.
                    DataService.getService().checkMobile(etPhone.getText().toString().trim(), (LoginRespUtil.isTeacherOrAssistant() ? 0 : 1), new DataService.CheckUserWithImgCode() {
                        @Override
                        public void fail() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                if (isAdded()) {
                                    showTip(R.string.get_sms_fail,false);
                                }
                            });
                        }

                        @Override
                        public void success(int code) {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                if (!isAdded()) {
                                    return;
                                }
                                // 110002 shows the phone_is_bond tip and 0 opens the slider; every
                                // other code gets the same tip as a failed request.
                                if (code == (110002)) {
                                    showTip(R.string.phone_is_bond,false);
                                } else if (0 == code) {
                                    mSliderValidata.startSliderFragment(APadModifyPhoneFragment.this);
                                } else {
                                    showTip(R.string.get_sms_fail,false);
                                }
                            });
                        }

                    });

                }

                break;

            case R.id.tvOK:
                ViewUtil.disallowClick(v);
                if (System.currentTimeMillis() - clickOkTime >= 1500) {
                    clickOkTime = System.currentTimeMillis();
                    bindPhone(etPhone.getText().toString().trim(), etCode.getText().toString().trim());
                }
                break;
            case R.id.area_code_root:
                // Request code 0 marks the area-code picker in onActivityResult.
                startActivityForResult(new Intent(mContext, AreaCodeActivity.class), 0);
            default:
                break;
        }
    }

    /**
     * 修改绑定手机号成功回调接口
     */
    public void setSucceed(UpdateMessageSucceed succeed) {
        this.succeed = succeed;
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        hasFinished = true;
        super.onDestroyView();
    }

    // 倒计时模块实现
    private boolean hasFinished = true;
    /**
     * Counts down 60 s in 1 s ticks, and the label shows whole seconds, so 45300 ms left shows
     * "45s". While it runs, hasFinished is false and setEnabled leaves the get-code button alone.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long mss) {
            hasFinished = false;
            tvObtainCode.setText(mss / 1000 + "s");
        }

        @Override
        public void onFinish() {
            hasFinished = true;
            tvObtainCode.setText(R.string.get_security_code);
            tvObtainCode.setEnabled(true);
            tvObtainCode.setAlpha(1f);
        }
    };

    /**
     * 更换区号及滑块验证结果回调
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Request code 0 with data is the area-code picker; anything else, including a picker
        // result with null data, goes to the slider handling.
        if(requestCode==0&&data!=null) {
            mAreaCode = IntentCompat.getSerializableExtra(data, "intent_area_code",
                    AreaCodeBean.AreaCodeInfo.class);
            if(mAreaCode==null)
                return;
            mobileCode = mAreaCode.getValue();
            // The domestic flag is recomputed from the new code, and setEnabled re-checks the
            // typed number against it.
            mIsDomesticPhone = TextUtils.equals("+"+mobileCode,"+86");
            mAreaCodeText.setText(mAreaCode.getLabel());
            mobileCode= mAreaCode.getValue();
            setEnabled(mIsDomesticPhone);
        }else{
            if(data!=null){
                // The current area code travels in the result data, so the slider step receives it
                // along with the trimmed phone number.
                data.putExtra("intent_mobile_code",mobileCode);
            }
            if(resultCode==Activity.RESULT_OK){
                mSliderValidata.onActivityResult(requestCode,resultCode,data,etPhone.getText().toString().trim(),6);
            }
        }
    }

    /**
     * Tip的显示
     */
    private void showTip(int strID, boolean back) {
        // With back true, dismissing the dialog, including by a tap outside, calls succeed.back();
        // this is how a successful bind leaves the screen.
        PhoneTipDialog tipDialog = new PhoneTipDialog(mContext, getString(strID), back);
        tipDialog.setCanceledOnTouchOutside(true);

        tipDialog.show();
        if (back) {
            tipDialog.setOnDismissListener(dialogInterface -> {
                if (null != succeed) {
                    succeed.back();
                }
            });
        }
    }

    /**
     * 通过手机号码和验证码绑定手机
     */
    private void bindPhone(String phoneNumber, String verificatinCode) {
        // Sends the trimmed phone, the code, the fixed action "bind" and the current area code,
        // with the lower-cased device UUID. AutoDispose drops the result if the fragment's
        // lifecycle ends first.
        RetrofitHelper.getService()
                //地区编码
                .bindPhone(new BindPhoneReq(phoneNumber, verificatinCode, "bind",mobileCode),
                        DeviceUUIDUtils.getDeviceUUID().toLowerCase())
                .subscribeOn(Schedulers.io()) // 指定RxJava异步运行
                .observeOn(AndroidSchedulers.mainThread()) // 回调运行在主线程
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))) // 自动取消订阅
                .subscribe(voidLightResp -> {
                    // The cached user and the succeed callback are updated before the tip, so the
                    // caller sees the new number before back() runs on dismissal.
                    savePhoneInfo(phoneNumber);
                    getActivity().runOnUiThread(() -> {
                                // The title set in initView tells a change from a first binding
                                // and picks the matching success text.
                                if (TextUtils.equals(tvTitle.getText().toString(), getString(R.string.modify_phone))) {
                                    showTip(R.string.modify_phone_succ, true);
                                } else {
                                    showTip(R.string.bind_phone_succ, true);
                                }
                            }
                    );
                }, throwable -> {
                    // 绑定手机失败
                    if (throwable instanceof ErrorResp) {
                        // Only ErrorResp failures show a tip, and only for the codes listed; other
                        // throwables and unlisted codes end without any message.
                        int code = ((ErrorResp) throwable).getCode();
                        getActivity().runOnUiThread(() -> {
                            if ((6 == code) || (110002 == code) ) {
                                showTip(R.string.modify_phone_fail_repeat,false);
                            } else if (111001 == code) {
                                showTip(R.string.wrong_sms_code,false);
                            } else if (111000 == code) {
                                showTip(R.string.security_code_error,false);
                            } else if (111002 == code) {
                                showTip(R.string.sms_limit,false);
                            } else if (111003 == code) {
                                showTip(R.string.wrong_phone,false);
                            }else if (110001 == code) {
                                showTip(R.string.wrong_phone,false);
                            } else if (110000 == code) {
                                showTip(R.string.wrong_loginname,false);
                            }
                        });
                    }
                });
    }

    /**
     * 保存手机号
     */
    private void savePhoneInfo(String phoneNumber) {
        // 更新内存中的数据: the number that was sent, not the field as it is now
        // The cached user is only updated when the number is non-empty and a user exists, but
        // saveUserInfo always runs. The callback gets the area code and number joined, so "86" and
        // "123" give "+86 123".
        if (!TextUtils.isEmpty(phoneNumber) && LoginRespUtil.getUser() != null) {
            LoginRespUtil.getUser().setMobile(phoneNumber);
            LoginRespUtil.getUser().setmCode(mobileCode);
        }
        LoginRespUtil.saveUserInfo();
        if(succeed!=null) {
            succeed.succeed("+" + mobileCode+" " + phoneNumber);
        }
    }

    private void setEnabled(boolean isDomestic){
        // Returns early while the countdown runs, so no format check changes the button then;
        // onFinish re-enables it when the count ends.
        if(!hasFinished){
            return;
        }
        // Domestic numbers must be non-empty and pass PhoneUtil.isMobileNum; other regions only
        // need a non-empty trimmed number.
        if(isDomestic) {
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())
                    || !PhoneUtil.isMobileNum(etPhone.getText().toString().trim())) {
                tvObtainCode.setEnabled(false);
                tvObtainCode.setAlpha(0.4f);
            }else{
                tvObtainCode.setEnabled(true);
                tvObtainCode.setAlpha(1f);
            }
        }else{
            if (TextUtils.isEmpty(etPhone.getText().toString().trim())){
                tvObtainCode.setEnabled(false);
                tvObtainCode.setAlpha(0.4f);
            }else{
                tvObtainCode.setEnabled(true);
                tvObtainCode.setAlpha(1f);
            }
        }
    }

    private SliderValidata mSliderValidata;

    private SliderValidata.ISliderResult mSliderRsult = new SliderValidata.ISliderResult() {
        @Override
        public void onError(Throwable throwable) {
        }

        @Override
        public void onSuccess() {
            // A passed slider disables get-code and starts the 60-second countdown, whose onFinish
            // enables it again.
            tvObtainCode.setEnabled(false);
            tvObtainCode.setAlpha(0.4f);
            timer.start();
        }
    };

    /**
     * The default area code "86", used until a stored user code or an area-code pick replaces it.
     */
    private String mobileCode="86";

    /**
     * Takes effect only if called before onCreateView; initView derives the domestic flag and the
     * label from mobileCode and may replace it with the stored code.
     */
    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }
}
