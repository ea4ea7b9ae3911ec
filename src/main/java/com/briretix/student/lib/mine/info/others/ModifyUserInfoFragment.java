/*
 * Lets the signed-in user edit one profile field (real name, nickname, phone, email, school or
 * address), chosen by matching the "fragment_param_info" argument against localized title strings.
 * Non-phone fields are checked locally, sent through updateInfo with a numeric field index, and on
 * success written into the cached LoginResp by saveInfo, which persists it and closes the
 * activity. Phone editing adds an area code picker and an SMS code flow. checkMobile runs first,
 * then a slider check whose result returns through onActivityResult, and success starts a
 * 60-second countdown. Saving calls bindPhone, and dealBindResponse turns the server code into a
 * toast or a tip. sort must run before initView, because initView reads the flags that sort sets.
 */
package com.briretix.student.lib.mine.info.others;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.toast.PhoneTipDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.api.response.BasicResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.model.AreaCodeBean;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.PhoneUtil;

import com.google.gson.Gson;
import com.briretix.student.lib.R;
import com.briretix.student.lib.login.SliderValidata;
import com.briretix.student.lib.login.areacode.AreaCodeActivity;
import com.briretix.util.InputCheck;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ModifyUserInfoFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = "ModifyUserInfoFragment";
    /**
     * Public key that other classes can use to refer to a successful phone bind or change; nothing
     * in this class reads it.
     */
    public static final String MODIFY_PHONE_SUCC = "modify_phone_succ";//绑定\修改手机号码成功的消息标识
    /**
     * Enforced by an InputFilter.LengthFilter in initView, so typing or pasting past 15 characters
     * into the nickname field is cut off by the widget itself.
     */
    private static final int NICKNAME_MAX_LENGTH = 15;
    private View mDivideLine;
    private LinearLayout mAreaCodeRoot;
    private TextView mAreaCodeText;
    /**
     * Last entry picked in AreaCodeActivity; its label is shown in mAreaCodeText while its value
     * goes into mobileCode.
     */
    private AreaCodeBean.AreaCodeInfo mAreaCode;
    /**
     * True only when mobileCode is exactly "86". It switches on the 11-digit cap, the 11-digit
     * check before requesting a code, and the InputCheck.isPhone and PhoneUtil.isMobileNum checks.
     */
    private boolean mIsDomesticPhone;
    Context mContext;
    ImageView ivClearPhone;
    EditText modifyEt;//修改的编辑框
    TextView title, saveTv, securityTv;//顶部标题和保存按钮

    LinearLayout rlGetCode;//获取验证码
    EditText securityEt;//验证码输入
    String fragmentInfo;//当前fragment对应的文档

    private boolean isModifyName; // 真实姓名
    private boolean isModifySchoool; // 学校
    private boolean isModifyAddress; // 地址
    private boolean isModifyNickName;//昵称
    private boolean isModifyPhone;//修改手机
    private boolean isModifyEmail;//修改邮箱

    /**
     * Cleared by the timer's onTick and set again in onFinish; while false, setEnabled leaves the
     * code button alone so typing cannot re-enable it mid-countdown.
     */
    private boolean hasFinished = true;//验证码倒计时是否结束
    /**
     * Default area code, replaced by the user's stored code in initView or by an AreaCodeActivity
     * pick; it is sent with bindPhone, stored by saveInfo index 3 and put into the slider result
     * intent.
     */
    private String mobileCode = "86";
    private SliderValidata mSliderValidata;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so the listener is attached before a code request can
        // start the slider fragment.
        mSliderValidata = new SliderValidata();
        mSliderValidata.setSliderListener(mSliderRsult);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.modify_userinfo_layout, container, false);
        mContext = getActivity();
        // Falls back to "" when the key is absent, so sort matches no title, every flag stays
        // false and the field is left empty with no save action.
        fragmentInfo = getArguments().getString("fragment_param_info", "");
        sort();
        initView(contentView);
        return contentView;
    }

    /**
     * Sets the isModify flag whose localized title string equals fragmentInfo; titles are
     * compared, not ids, so the caller must pass the exact text of one of these string resources.
     */
    private void sort() {
        if (fragmentInfo.equals(getString(R.string.modify_username))) {
            isModifyName = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_nickname))) {
            isModifyNickName = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_phone))) {
            isModifyPhone = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_email))) {
            isModifyEmail = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_school))) {
            isModifySchoool = true;
        }
        if (fragmentInfo.equals(getString(R.string.modify_address))) {
            isModifyAddress = true;
        }
    }

    private void initView(View contentView) {
        title = contentView.findViewById(R.id.title_name);
        modifyEt = contentView.findViewById(R.id.info_et);
        saveTv = contentView.findViewById(R.id.save);
        saveTv.setOnClickListener(this);
        ivClearPhone = contentView.findViewById(R.id.ivClearPhone);
        ivClearPhone.setOnClickListener(this);
        contentView.findViewById(R.id.back_image).setOnClickListener(this);
        rlGetCode = contentView.findViewById(R.id.rl_get_security_code);
        securityEt = contentView.findViewById(R.id.security_code_et);
        securityTv = contentView.findViewById(R.id.security_code_tv);
        mAreaCodeRoot = contentView.findViewById(R.id.area_code_root);
        mAreaCodeText = contentView.findViewById(R.id.area_code_text);
        mDivideLine = contentView.findViewById(R.id.divide_line);
        rlGetCode.setOnClickListener(this);
        mAreaCodeRoot.setOnClickListener(this);
        // The argument text doubles as the toolbar title; the phone branch below may overwrite it
        // with modify_phone or bind_phone.
        if (!TextUtils.isEmpty(fragmentInfo)) {
            title.setText(fragmentInfo);
        }

        LoginResp user = LoginRespUtil.getUser();
        // For name and nickname a missing user leaves the field blank; otherwise the field is
        // prefilled with the current stored value.
        if (isModifyName) {
            modifyEt.setHint(R.string.input_name_hint_info);
            if (user != null) {
                modifyEt.setText(user.getName());
            } else {
                modifyEt.setText("");
            }
        }
        if (isModifyNickName) {
            modifyEt.setHint(R.string.input_nickname_hint);
            // 15个字符
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(NICKNAME_MAX_LENGTH)};
            modifyEt.setFilters(filters);
            if (user != null) {
                modifyEt.setText(user.getNickName());
            } else {
                modifyEt.setText("");
            }
        }
        // Phone mode starts with the save button grey and reveals the area code row, divider and
        // code button; the watchers added here keep save and the code button in step with the
        // input afterwards.
        if (isModifyPhone) {
            addTextWatcher();
            saveTv.setText(R.string.save);
            saveTv.setTextColor(mContext.getResources().getColor(R.color.deep_grey));
            mAreaCodeRoot.setVisibility(View.VISIBLE);
            mDivideLine.setVisibility(View.VISIBLE);
            rlGetCode.setVisibility(View.VISIBLE);
            modifyEt.setHint(R.string.input_phone_hint_info);
            modifyEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            LoginResp loginResp = LoginRespUtil.getUser();
            if (loginResp != null) {
                // The title chosen here decides the later success toast, since dealBindResponse
                // compares the title text with modify_phone.
                if (!TextUtils.isEmpty(loginResp.getMobile())) {
                    title.setText(getString(R.string.modify_phone));
                } else {
                    title.setText(getString(R.string.bind_phone));
                }
                if (!TextUtils.isEmpty(loginResp.getmCode())) {
                    mobileCode = loginResp.getmCode();
                }
            }
            // Example: a stored mCode of "852" gives "+852" against "+86", so the number is
            // treated as non-domestic and no 11-digit rule applies.
            mIsDomesticPhone = TextUtils.equals("+" + mobileCode, "+86");
            mAreaCodeText.setText("+" + mobileCode);
        }
        if (isModifyEmail) {
            modifyEt.setHint(R.string.input_email_hint_info);
            modifyEt.setText(user != null ? user.getEmail() : "");
        }
        if (isModifySchoool) {
            modifyEt.setHint(R.string.input_school_hint_info);
            modifyEt.setText(user != null ? user.getSchool() : "");
        }
        if (isModifyAddress) {
            modifyEt.setHint(R.string.input_address_hint_info);
            modifyEt.setText(user != null ? user.getCity() : "");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_image:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.area_code_root:
                // Request code 0 marks the area code picker; onActivityResult forwards every other
                // request code to the slider validator.
                startActivityForResult(new Intent(mContext, AreaCodeActivity.class), 0);
                break;
            case R.id.rl_get_security_code://获取验证码
                ViewUtil.disallowClick(v);
                final String phoneNumber = modifyEt.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                // Domestic numbers must be exactly 11 characters before the server is asked; other
                // area codes only need to be non-empty.
                if (mIsDomesticPhone && phoneNumber.length() != 11) {
                    ToastUtil.showShort(mContext, R.string.please_input_right_phone);
                    return;
                }
                boolean isTeacherOrAssistant = LoginRespUtil.isTeacherOrAssistant();
                // checkMobile gets userType 0 for teachers or assistants and 1 for everyone else.
                int userType = 1;
                if (isTeacherOrAssistant) {
                    userType = 0;
                }
                DataService.getService().checkMobile(phoneNumber, userType, new DataService.CheckUserWithImgCode() {
                    @Override
                    public void success(int code) {
                        if (getActivity() == null)
                            return;
                        // Only code 0 moves on to the slider check; 110002 shows the phone_is_bond
                        // tip and any other code the get_sms_fail tip, none of which close the
                        // screen.
                        if (code == 110002) {
                            getActivity().runOnUiThread(() -> showTip(R.string.phone_is_bond, false));
                        } else if (code == 0) {
                            // Opens the slider from this fragment, so its result comes back
                            // through onActivityResult with a request code other than 0.
                            mSliderValidata.startSliderFragment(ModifyUserInfoFragment.this);
                        } else {
                            getActivity().runOnUiThread(() -> showTip(R.string.get_sms_fail, false));
                        }


                    }

                    @Override
                    public void fail() {
                        // The callback may arrive after the fragment has left its activity;
                        // returning here avoids touching a null activity.
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(() -> showTip(R.string.get_sms_fail, false));
                    }
                });
                break;

            case R.id.save://保存

                ViewUtil.disallowClick(v);
                // Phone mode is checked first, so the other flags are only consulted when
                // isModifyPhone is false.
                if (isModifyPhone) {
                    updataPhone();//修改手机号具体逻辑
                } else {//除修改手机号之外其他的保存
                    if (isModifyEmail) {
                        updataEmail();//修改邮箱具体逻辑
                    } else if (isModifySchoool) {
                        // The school text is sent untrimmed and may be empty; index 2 maps to
                        // setSchool in saveInfo.
                        updateInfo(modifyEt.getText().toString(), 2);
                    } else if (isModifyName) {//真实姓名
                        // The name is trimmed, and a blank result stops with a toast before any
                        // request is sent.
                        if (!TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                            updateInfo(modifyEt.getText().toString().trim(), 0);
                        } else {
                            ToastUtil.showShort(mContext, getString(R.string.input_real_name_null));
                        }
                    } else if (isModifyNickName) {  // 昵称
                        // The nickname is sent even when blank; the log records only emptiness and
                        // length, not the value.
                        String newNickName = modifyEt.getText().toString().trim();
                        YXTLog.i(TAG, "save nickName empty=" + (TextUtils.isEmpty(newNickName)) + ", length=" + newNickName.length());
                        updateInfo(newNickName, 8);
                    } else if (isModifyAddress) {
                        // The address length is counted before trimming, so 101 characters
                        // including spaces is still rejected.
                        if (modifyEt.getText().length() > 100) {
                            ToastUtil.showShort(mContext, getString(R.string.enter_full_address_not_more_than_100));
                        } else {
                            updateInfo(modifyEt.getText().toString(), 6);
                        }
                    }
                }
                break;
            case R.id.ivClearPhone://清除手机号
                modifyEt.setText("");
                break;

            default:
                break;
        }
    }


    /**
     * Trimmed phone input, handed to the slider validator together with the result intent.
     */
    public String getPhoneNum() {
        return modifyEt.getText().toString().trim();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, for example when the picker is backed out of, skips the area code branch
        // and goes to the else path instead.
        if (requestCode == 0 && data != null) {
            mAreaCode = IntentCompat.getSerializableExtra(data, "intent_area_code", AreaCodeBean.AreaCodeInfo.class);
            if (mAreaCode == null) return;
            mobileCode = mAreaCode.getValue();
            mIsDomesticPhone = TextUtils.equals("+" + mobileCode, "+86");
            // The label is only displayed; the value decides mIsDomesticPhone, and setEnabled then
            // rechecks the current number under the new rule.
            mAreaCodeText.setText(mAreaCode.getLabel());
            mobileCode = mAreaCode.getValue();
            setEnabled(mIsDomesticPhone);
        } else {
            if (data != null) {
                // The chosen area code travels with the slider result so the validator can request
                // the SMS code for the right region.
                data.putExtra("intent_mobile_code", mobileCode);
            }
            // The trailing 5 is passed through to SliderValidata as given; a successful check ends
            // in mSliderRsult.onSuccess.
            mSliderValidata.onActivityResult(requestCode, resultCode, data, getPhoneNum(), 5);
        }
    }


    //获取验证码返回的结果
    private void dealSmsCode(final int statusCode) {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(() -> {
            if (statusCode == 0) {
                rlGetCode.setClickable(false);
                securityTv.setEnabled(false);
                securityTv.setAlpha(0.4f);
                timer.start();
            } else if (statusCode == 111002) {
                showTip(R.string.security_code_limited, false);
            } else {
                showTip(R.string.security_code_error, false);
            }
        });
    }

    /**
     * Any exception from LoginRespUtil.getToken becomes an empty token, so bindPhone is still sent
     * rather than aborted.
     */
    private String getToken() {
        String selfToken = "";
        try {
            selfToken = LoginRespUtil.getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selfToken;
    }

    /**
     * 绑定手机号码
     */
    private void bindPhone(final String phoneNum, String smsCode) {
        // OkHttp calls back off the main thread, so the failure path and dealBindResponse both
        // post their UI work through runOnUiThread.
        DataService.getService().bindPhone(getToken(), phoneNum, smsCode, mobileCode, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(() -> showTip(R.string.modify_phone_fail, false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Only an HTTP 200 body is parsed into BasicResp and passed on; a Gson or IO
                    // error is logged and nothing is shown.
                    if (response.code() == 200) {
                        String responseStr = response.body().string();
                        YXTLog.i(TAG, "onResponse: " + responseStr);
                        BasicResp basicResp = new Gson().fromJson(responseStr, BasicResp.class);
                        dealBindResponse(basicResp, phoneNum);
                    }
                } catch (IOException e) {
                    YXTLog.e(TAG, "onResponse: " + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    YXTLog.e(TAG, "onResponse: " + e.toString());
                    e.printStackTrace();
                } finally {
                    response.close();
                }
            }
        });
    }

    private String getStringContent(int id) {
        return mContext.getResources().getString(id);
    }

    //绑定手机后的请求结果
    private void dealBindResponse(final BasicResp basicResp, final String phoneNum) {
        if (basicResp == null)
            return;
        if (getActivity() == null)
            return;
        final int code = basicResp.getCode();
        getActivity().runOnUiThread(() -> {
            switch (code) {
                case 0:
                    saveInfo(3, phoneNum);
                    // The title was set to modify_phone or bind_phone in initView depending on
                    // whether the user already had a number, which picks the matching success
                    // text.
                    if (TextUtils.equals(title.getText().toString(), getString(R.string.modify_phone))) {
                        ToastUtil.showToastDialog(mContext, R.string.modify_phone_succ);
                    } else {
                        ToastUtil.showToastDialog(mContext, R.string.bind_phone_succ);
                    }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
                case 110001:
                case 111003:
                    showTip(R.string.wrong_phone, false);
                    break;
                case 111001:
                    showTip(R.string.wrong_sms_code, false);
                    break;

                case 110000:
                    showTip(R.string.wrong_loginname, false);
                    break;
                case 110002:
                    showTip(R.string.modify_phone_fail_repeat, false);
                    break;
                default:
                    showTip(R.string.modify_phone_fail, false);
                    break;
            }
        });
    }

    //请求更改手机号码
    private void updataPhone() {
        // The empty-number toast is only reachable when the account has no email; with an email on
        // record only the domestic format check runs before binding.
        if (LoginRespUtil.getUser() == null || TextUtils.isEmpty(LoginRespUtil.getUser().getEmail())) {
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, getString(R.string.input_phone_null));
            } else if (mIsDomesticPhone && !InputCheck.isPhone(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, mContext.getString(R.string.input_phone_hint_info));
            } else {
                // The SMS code is sent as typed after trimming; the save button stays disabled by
                // updateSaveColor until both fields are non-empty.
                bindPhone(modifyEt.getText().toString().trim(), securityEt.getText().toString().trim());
            }
        } else if (mIsDomesticPhone && !InputCheck.isPhone(modifyEt.getText().toString().trim())) {
            ToastUtil.showShort(mContext, mContext.getString(R.string.input_phone_hint_info));
        } else {
            bindPhone(modifyEt.getText().toString().trim(), securityEt.getText().toString().trim());
        }
    }

    //修改邮箱逻辑
    private void updataEmail() {
        // With no mobile on record the email is required and must pass InputCheck.isEmail. With a
        // mobile present, an empty field is allowed and sends "" as index 1, while non-empty text
        // must still be a valid email.
        if (LoginRespUtil.getUser() == null) {
            return;
        }
        if (TextUtils.isEmpty(LoginRespUtil.getUser().getMobile())) {
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, getString(R.string.input_email_null));
            } else if (!InputCheck.isEmail(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, mContext.getString(R.string.input_email_hint_info));
            } else {
                updateInfo(modifyEt.getText().toString().trim(), 1);
            }
        } else if ((!TextUtils.isEmpty(modifyEt.getText().toString().trim())) && (!InputCheck.isEmail(modifyEt.getText().toString().trim()))) {
            if (!InputCheck.isEmail(modifyEt.getText().toString().trim())) {
                ToastUtil.showShort(mContext, mContext.getString(R.string.input_email_hint_info));//请输入正确的邮箱
            }
        } else {
            updateInfo(modifyEt.getText().toString().trim(), 1);
        }
    }

    /**
     * 保存成功之后自行更改本地数据
     */
    public void saveInfo(int index, String value) {
        // The index chooses the LoginResp field: 0 name, 1 email, 2 school, 3 mobile plus
        // mobileCode, 6 city, 8 nickname. Any other index changes nothing but still saves and
        // finishes.
        LoginResp user = LoginRespUtil.getUser();
        if (user != null) {
            if (index == 1) {
                user.setEmail(value);
            } else if (index == 3) {
                user.setMobile(value);
                user.setmCode(mobileCode);
            } else if (index == 0) {
                user.setName(value);
            } else if (index == 8) {
                user.setNickName(value);
            } else if (index == 2) {
                user.setSchool(value);
            } else if (index == 6) {
                user.setCity(value);
            }
        }
        // Persists the cached user even when it is null, then closes the hosting activity, so
        // every successful save leaves this screen.
        LoginRespUtil.saveUserInfo();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 根据不同的信息修改标识更新信息
     */
    private void updateInfo(final String value, final int index) {
        // The request runs on the IO scheduler and its result is observed on the main thread.
        // AutoDispose ties the subscription to this fragment's lifecycle, so a late response is
        // dropped once the view is gone. The index must match the saveInfo mapping so the local
        // copy updates the same field that was sent.
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(value, index))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(basicResp -> {
                    // A success is only a toast and a local update; on error the cached user is
                    // left unchanged and the screen stays open.
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(index, value);
                }, throwable -> {
                    YXTLog.e(TAG, "updateInfo failed, type=" + index, throwable);
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }

    //表单输入的判断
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
                // Edits to the code field refresh both buttons, so clearing the code greys out
                // save straight away.
                updateSaveColor();
                setEnabled(mIsDomesticPhone);
            }
        };
        securityEt.addTextChangedListener(textWatcher);

        modifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String modifyText = "";
                if (s != null) {
                    modifyText = s.toString();
                }
                // Example: pasting 13 digits keeps the first 11 and moves the cursor to the end.
                // setText fires this watcher again, but with 11 characters the cut is skipped, so
                // the loop stops.
                if (isModifyPhone && mIsDomesticPhone && modifyText.length() > 11) {
                    modifyText = modifyText.substring(0, 11);
                    modifyEt.setText(modifyText);
                    modifyEt.setSelection(modifyText.length());
                }
                updateSaveColor();
                setEnabled(mIsDomesticPhone);
                // The clear icon shows only when the phone field has text; its click empties the
                // field, which runs this watcher again and hides it.
                if (modifyText.length() == 0) {
                    ivClearPhone.setVisibility(View.GONE);
                } else {
                    if (ivClearPhone.getVisibility() != View.VISIBLE) {
                        ivClearPhone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    //保存按钮颜色变化
    private void updateSaveColor() {
        // Save is enabled only when both the number and the code are non-blank; otherwise it is
        // grey (#CCCCCC) and unclickable.
        if (TextUtils.isEmpty(modifyEt.getText().toString().trim()) || TextUtils.isEmpty(securityEt.getText().toString().trim())) {
            saveTv.setTextColor(Color.parseColor("#CCCCCC"));
            saveTv.setEnabled(false);
        } else {
            saveTv.setTextColor(ThemeManager.ct.primaryColor);
            saveTv.setEnabled(true);
        }
    }

    //获取验证吗按钮变化
    private void setEnabled(boolean isMobile) {
        // While the countdown runs, typing must not re-enable the code button; onFinish restores
        // it.
        if (!hasFinished) {
            return;
        }
        // Domestic numbers enable the code button only when PhoneUtil.isMobileNum accepts them,
        // while other area codes only need non-blank input.
        if (isMobile) {
            if (!TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                if (PhoneUtil.isMobileNum(modifyEt.getText().toString().trim())) {
                    securityTv.setEnabled(true);
                    securityTv.setAlpha(1.0f);
                    rlGetCode.setClickable(true);
                } else {
                    securityTv.setEnabled(false);
                    securityTv.setAlpha(0.4f);
                    rlGetCode.setClickable(false);
                }
            } else {
                securityTv.setEnabled(false);
                securityTv.setAlpha(0.4f);
                rlGetCode.setClickable(false);
            }
        } else {
            if (TextUtils.isEmpty(modifyEt.getText().toString().trim())) {
                securityTv.setEnabled(false);
                securityTv.setAlpha(0.4f);
                rlGetCode.setClickable(false);
            } else {
                securityTv.setEnabled(true);
                securityTv.setAlpha(1.0f);
                rlGetCode.setClickable(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        timer.cancel();
        hasFinished = true;
        super.onDestroyView();
    }

    //验证码时间
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            hasFinished = false;
            securityTv.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // On finish the button label, clickability and full alpha come back no matter what the
            // input holds, until the next text change runs setEnabled.
            hasFinished = true;
            securityTv.setText(R.string.get_security_code);
            rlGetCode.setClickable(true);
            securityTv.setEnabled(true);
            securityTv.setAlpha(1.0f);
        }
    };


    private void showTip(int id, boolean needFinish) {
        if (getActivity() == null)
            return;
        // Tapping outside dismisses the tip. Only when needFinish is true does dismissing also
        // close the activity, and every call in this class passes false.
        PhoneTipDialog phoneTipDialog = new PhoneTipDialog(getActivity(), getString(id), needFinish);
        phoneTipDialog.setCanceledOnTouchOutside(true);
        phoneTipDialog.show();
        if (needFinish) {
            phoneTipDialog.setOnDismissListener(dialog -> getActivity().finish());
        }
    }

    private SliderValidata.ISliderResult mSliderRsult = new SliderValidata.ISliderResult() {
        @Override
        public void onSuccess() {
            // A passed slider check means the code request went ahead, so the button is locked at
            // 0.4 alpha and the 60-second timer starts. Errors are ignored and leave the button as
            // it was.
            rlGetCode.setClickable(false);
            securityTv.setEnabled(false);
            securityTv.setAlpha(0.4f);
            timer.start();
        }

        @Override
        public void onError(Throwable throwable) {

        }
    };
}
