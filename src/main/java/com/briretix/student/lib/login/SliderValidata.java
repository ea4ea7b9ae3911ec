/*
 * The slider captcha step before an SMS code is sent: start* opens SliderValidationActivity from
 * an activity or a fragment; its result comes back through the host's onActivityResult, which
 * hands it here with the phone and the purpose (3 login, 5/6 bind a phone). A passed captcha asks
 * the server for the SMS code; the listener hears onSuccess once the code is sent, or onError
 * with the refusal, which is also shown as a toast (101 captcha, 103 too many, 105 unknown phone,
 * 110002 bound). A cancelled captcha reports nothing.
 */
package com.briretix.student.lib.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.SendSmsCodeReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SliderValidata {
    private static final String TAG = "SliderValidata";
    /** Request code of the captcha activity; 0 is the area-code picker's. */
    public static final int REQUEST_CODE_SLIDER = 0x5d1;

    private ISliderResult mListener;
    private Context mContext;

    public interface ISliderResult {
        void onSuccess();

        void onError(@NonNull Throwable e);
    }

    public void setSliderListener(ISliderResult listener) {
        mListener = listener;
    }

    public void startSliderActivity(Activity activity) {
        mContext = activity.getApplicationContext();
        activity.startActivityForResult(new Intent(activity, SliderValidationActivity.class), REQUEST_CODE_SLIDER);
    }

    public void startSliderFragment(Fragment fragment) {
        mContext = fragment.requireContext().getApplicationContext();
        fragment.startActivityForResult(new Intent(fragment.requireContext(), SliderValidationActivity.class), REQUEST_CODE_SLIDER);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, String phone, int type) {
        if (requestCode != REQUEST_CODE_SLIDER || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String validation = data.getStringExtra("INTENT_VALIDATION_RESULT");
        if (TextUtils.isEmpty(validation)) {
            return;
        }
        String mobileCode = data.getStringExtra("intent_mobile_code");
        SendSmsCodeReq request = new SendSmsCodeReq(phone, TextUtils.isEmpty(mobileCode) ? "86" : mobileCode, type, validation);
        RetrofitHelper.getService().sendSmsCode(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    if (mListener != null) {
                        mListener.onSuccess();
                    }
                }, error -> {
                    YXTLog.e(TAG, "sendSmsCode failed: " + error);
                    if (mContext != null) {
                        ToastUtil.showShort(mContext, messageOf(error));
                    }
                    if (mListener != null) {
                        mListener.onError(error);
                    }
                });
    }

    /** The captcha page's result, for web pages that send the SMS request themselves; null otherwise. */
    public String getSlideData(int requestCode, Intent data) {
        return requestCode == REQUEST_CODE_SLIDER && data != null ? data.getStringExtra("INTENT_VALIDATION_RESULT") : null;
    }

    private int messageOf(Throwable error) {
        int code = error instanceof ErrorResp ? ((ErrorResp) error).getCode() : -1;
        switch (code) {
            case 101:
                return R.string.security_code_error;
            case 103:
                return R.string.sms_limit;
            case 105:
            case 155:
                return R.string.wrong_phone;
            case 110002:
                return R.string.phone_is_bond;
            default:
                return R.string.check_fail;
        }
    }
}
