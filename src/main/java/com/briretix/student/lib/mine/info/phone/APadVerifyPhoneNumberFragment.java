/*
 * First step of changing the bound phone on a pad: the user proves the current number by an SMS
 * code (slider check first, then the code is sent), and only then enters the new number, in an
 * APadModifyPhoneFragment shown in rlPhoneContainer. The new number and the close request go back
 * to the host through the UpdateMessageSucceed given with setSucceed.
 */
package com.briretix.student.lib.mine.info.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.system.DeviceUUIDUtils;

import com.briretix.student.lib.R;
import com.briretix.student.lib.databinding.FragmentPhoneVerifyPhoneNumberBinding;
import com.briretix.student.lib.login.SliderValidata;
import com.briretix.student.lib.mine.info.UpdateMessageSucceed;

public class APadVerifyPhoneNumberFragment extends BaseFragment {

    /** SMS kind of a code sent to a number bound to an account (login). */
    private static final int SMS_TYPE_BOUND_PHONE = 3;

    private FragmentPhoneVerifyPhoneNumberBinding binding;
    /**
     * The host callback. Every use checks it for null, so without setSucceed the back button and
     * the finished step do nothing.
     */
    private UpdateMessageSucceed succeed;
    /**
     * The country calling code, "86" until setMobileCode gives a non-empty one. It is shown after
     * "+" and sent with checkSms and with the slider result.
     */
    private String mobileCode = "86";
    /**
     * The current bound number, read from the stored user in onCreateView. It stays "" when there
     * is no user or no mobile, and that "" is what checkSms then receives.
     */
    private String phone = "";
    private final SliderValidata sliderValidata = new SliderValidata();
    /**
     * Kept so onDestroyView can cancel it. A timer left running would keep writing to the binding
     * of a destroyed view.
     */
    private CountDownTimer timer;

    public void setSucceed(UpdateMessageSucceed succeed) {
        this.succeed = succeed;
    }

    /**
     * Null or empty keeps the previous code. It has to be called before onCreateView for the area
     * code text to show it.
     */
    public void setMobileCode(String mobileCode) {
        if (!TextUtils.isEmpty(mobileCode)) {
            this.mobileCode = mobileCode;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentPhoneVerifyPhoneNumberBinding.inflate(inflater, container, false);
        LoginResp user = LoginRespUtil.getUser();
        if (user != null && user.getMobile() != null) {
            phone = user.getMobile();
        }
        binding.tvTitle.setText(R.string.modify_phone);
        binding.mAreaCodeText.setText("+" + mobileCode);
        binding.phoneEt.setText(phone);
        // The number is shown but locked, because this step only proves the current number.
        binding.phoneEt.setEnabled(false);
        binding.ivClearPhone.setVisibility(View.GONE);
        binding.backImage.setOnClickListener(v -> {
            if (succeed != null) {
                succeed.back();
            }
        });
        // After the slider check, success starts the 60-second wait on the code button. An error
        // re-enables the button so the user can try again.
        sliderValidata.setSliderListener(new SliderValidata.ISliderResult() {
            @Override
            public void onSuccess() {
                startCountDown();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                binding.securityCodetv.setEnabled(true);
            }
        });
        // A tap only starts the slider check. The code itself is sent from onActivityResult once
        // the slider screen returns.
        binding.securityCodetv.setOnClickListener(v -> sliderValidata.startSliderFragment(this));
        binding.nextTv.setOnClickListener(v -> checkCode());
        return binding.getRoot();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries data goes on. The area code is added to that data before
        // SliderValidata sends a kind-3 code to phone.
        if (resultCode == Activity.RESULT_OK && data != null) {
            data.putExtra("intent_mobile_code", mobileCode);
            sliderValidata.onActivityResult(requestCode, resultCode, data, phone, SMS_TYPE_BOUND_PHONE);
        }
    }

    private void startCountDown() {
        binding.securityCodetv.setEnabled(false);
        // Runs 60 000 ms with a tick every 1 000 ms. The division truncates, so 59 400 ms left
        // shows "59s". On finish the button reads the get-code text and can be tapped again.
        timer = new CountDownTimer(60_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                binding.securityCodetv.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                binding.securityCodetv.setEnabled(true);
                binding.securityCodetv.setText(R.string.get_security_code);
            }
        }.start();
    }

    /** The code proves the current number; then the new number is asked for. */
    private void checkCode() {
        // A code that is empty after trimming shows the wrong-code toast without any server call.
        String code = binding.securityCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(requireContext(), R.string.wrong_sms_code);
            return;
        }
        // The device UUID is sent lowercased. The callback may arrive off the UI thread, so both
        // branches post their work through the activity.
        DataService.getService().checkSms(phone, code, mobileCode, DeviceUUIDUtils.getDeviceUUID().toLowerCase(),
                new DataService.CheckUserWithImgCode() {
                    @Override
                    public void success(int resultCode) {
                        Activity activity = getActivity();
                        // With no activity there is nowhere to post, so the answer is dropped.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            // Checked again on the UI thread because the fragment may be removed
                            // before the task runs, and requireContext would then throw.
                            if (!isAdded()) {
                                return;
                            }
                            // Only resultCode 0 counts as a match. Any other value shows the
                            // wrong-code toast.
                            if (resultCode == 0) {
                                showNewPhoneStep();
                            } else {
                                ToastUtil.showShort(requireContext(), R.string.wrong_sms_code);
                            }
                        });
                    }

                    @Override
                    public void fail() {
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Uses the captured activity rather than requireContext, so the toast
                        // works even if the fragment detaches in the meantime.
                        activity.runOnUiThread(() -> ToastUtil.showShort(activity, R.string.get_sms_fail));
                    }
                });
    }

    private void showNewPhoneStep() {
        APadModifyPhoneFragment modifyPhoneFragment = new APadModifyPhoneFragment();
        modifyPhoneFragment.setMobileCode(mobileCode);
        // Relays both callbacks of the new-number page to this page's host, checking succeed for
        // null when each one fires.
        modifyPhoneFragment.setSucceed(new UpdateMessageSucceed() {
            @Override
            public void succeed(String s) {
                if (succeed != null) {
                    succeed.succeed(s);
                }
            }

            @Override
            public void back() {
                if (succeed != null) {
                    succeed.back();
                }
            }
        });
        // Added on top inside this page's container rather than replacing it, so this view stays
        // underneath. commitAllowingStateLoss lets it run after state is saved, but the
        // transaction may then be lost on restore.
        getChildFragmentManager().beginTransaction().add(R.id.rlPhoneContainer, modifyPhoneFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Null when no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }
}
