/*
 * Lets the user set a new password by typing it twice, then sends its MD5 hash to the server. A
 * submit click validates both fields with PwdUtil, then updateInfo posts an UpdateInfoReq on an IO
 * thread and handles the reply on the main thread. On success the hash is stored locally, a local
 * broadcast announces the change, and the screen closes one second later. Text watchers on both
 * fields strip characters from the text as the user types.
 */
package com.briretix.student.lib.login.pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.base.util.BaseUtil;
import cn.briretix.yxt.base.util.system.PwdUtil;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.R;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class FModifyPwActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Receivers must register for this exact action through LocalBroadcastManager to hear about a
     * successful update.
     */
    private static final String BROADCAST_ACTION = "com.briretix.fupdateBroadcast";
    /**
     * mEtPw holds the new password and mEtPwA its repeat; only mEtPw is hashed and sent.
     */
    private EditText mEtPw, mEtPwA;
    private Button mSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_f_modify_pw);
        initView();
    }

    private void initView() {
        mEtPw = findViewById(R.id.et_pw);
        mEtPwA = findViewById(R.id.et_pw_a);
        mSubmit = findViewById(R.id.btn_submit);
        mSubmit.setOnClickListener(this);
        TextView tipText=findViewById(R.id.tip_password);
        tipText.setText(PwdUtil.getPwdTip(this));
        addListener(mEtPw);
        addListener(mEtPwA);
    }

    @Override
    public void onClick(View view) {
        ViewUtil.disallowClick(view);
        String password1 = getText(mEtPw);
        String password2 = getText(mEtPwA);
        // A failed check stops here, so no request is made; any toast was already shown by
        // checkUserPassword.
        if (!checkUserPassword(password1, password2)) return;
        updateInfo();
    }

    private boolean checkUserPassword(String password1, String password2) {
        if (!PwdUtil.isInputValid(password1, password2)) {
            // The tip id may be null, and then validation fails without any toast.
            Integer resourceId = PwdUtil.getErrorTipResId(password1, password2);
            if (resourceId != null) {
                ToastUtil.showToastDialog(this, resourceId.intValue());
            }
            return false;
        }
        return true;
    }

    private void updateInfo() {
        // The field is read and trimmed again rather than passed in; an empty field or an empty
        // hash ends the update silently.
        String password = getText(mEtPw);
        if (TextUtils.isEmpty(password)) return;
        String pwMd5 = MD5.getMD5(password);
        if (TextUtils.isEmpty(pwMd5)) return;
        // The request carries type 5, the same type saveInfo acts on. AutoDispose ties the
        // subscription to this activity's lifecycle, so it is disposed when that lifecycle ends.
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(pwMd5, 5))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe(updateInfoResp -> {
                            ToastUtil.showToastDialog(FModifyPwActivity.this, R.string.pwd_updte_succeed);
                            // Stores the hash and resets the last login org id to -1 before the
                            // broadcast goes out.
                            saveInfo(5, pwMd5);

                            //修改完成后发送广播
                            Intent intent = new Intent(BROADCAST_ACTION);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            // Finishing waits 1000 ms so the success toast can be seen; posting
                            // through mSubmit runs it on the main thread.
                            mSubmit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 1000);
                        }, (e) -> ToastUtil.showToastDialog(FModifyPwActivity.this, R.string.pwd_update_failed));
    }

    /**
     * Returns "" for a null view, otherwise the text without leading and trailing whitespace, so "
     * ab c " becomes "ab c".
     */
    public String getText(TextView textView) {
        if (textView == null)
            return "";
        return textView.getText().toString().trim();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only type 5 has an effect; every other type falls through to the default branch and does
     * nothing.
     */
    public void saveInfo(int type, String pwd) {
        switch (type) {
            case 5:
                BaseUtil.setPwdMd5(pwd);
                SpUtil.INSTANCE.setLastLoginOrgid(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Null views are skipped, so a missing field does not crash here.
     */
    private void addListener(EditText view) {
        if (view == null) {
            return;
        }
        view.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // 删除输入中的中文字符和空格
                String editable = arg0.toString();
                String str = editable.trim().replace(" ", "");
                if (arg0.length() > 0) {
                    // Deletes edit the Editable in place, and Android runs afterTextChanged again
                    // after such a change.
                    for (int i = 0; i < arg0.length(); i++) {
                        char c = arg0.charAt(i);
                        // The range 19968 to 40959 is inclusive at both ends; only the plain space
                        // is removed, not tabs or other whitespace.
                        if (c >= 19968 && c <= 40959) {
                            arg0.delete(i, i + 1);
                        } else if (c == ' ') {
                            arg0.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }
}
