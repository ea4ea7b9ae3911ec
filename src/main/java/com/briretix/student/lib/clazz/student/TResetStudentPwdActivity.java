/*
 * Lets a teacher set a new password for one student passed in the launching intent. On open it
 * fills the field with a generated password; the user may edit it or generate another. Reset then
 * validates it, hashes it with MD5 and sends it with the student id. On success the login name and
 * plain password go to the clipboard, a toast is shown and the screen closes; on failure a toast
 * tells a server refusal apart from other errors. useAiPasswordRule picks one of two rules: six
 * digits on the AI platform, otherwise eight characters checked by PasswordUtil.
 */
package com.briretix.student.lib.clazz.student;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewActivity;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.ResetStuPwdRequest;
import cn.briretix.yxt.http.api.response.ErrorResp;
import cn.briretix.yxt.http.model.Student;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.compat.IntentCompat;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.PasswordUtil;

import com.briretix.student.lib.R;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.Random;

public class TResetStudentPwdActivity extends BaseWebViewActivity implements View.OnClickListener {

    private static final String TAG = TResetStudentPwdActivity.class.getSimpleName();

    /**
     * Key for the Student that onCreate reads back as a Serializable.
     */
    public static final String EXTRA_STUDENT = "EXTRA_STUDENT";

    private EditText mEtPwd;
    StateLayout mSlError;
    private TextView mTvAutoCreate, mTvCancel, mTvReset;

    private ClipboardManager mClipboard;

    private Student mStudent;

    /**
     * Stays -1 when the intent carries no student.
     */
    private int mStudentId = -1;

    /**
     * Puts the student in the intent under EXTRA_STUDENT for onCreate to read.
     */
    public static void show(Context context, Student student) {
        Intent intent = new Intent(context, TResetStudentPwdActivity.class);
        intent.putExtra(EXTRA_STUDENT, student);
        context.startActivity(intent);
    }

    private void initView() {
        mEtPwd = (EditText) findViewById(R.id.et_reset_pwd);
        mSlError = (StateLayout) findViewById(R.id.sl_reset_pwd_error);
        mTvAutoCreate = (TextView) findViewById(R.id.tv_reset_pwd_atuo_create);
        mTvCancel = (TextView) findViewById(R.id.tv_reset_pwd_cancel);
        mTvReset = (TextView) findViewById(R.id.tv_reset_pwd_reset);


        // The hint follows the same rule that checkPwd enforces, so the user sees the constraint
        // before typing.
        if (useAiPasswordRule()) {
            mEtPwd.setHint(R.string.login_reset_pwd_hint);
        } else {
            mEtPwd.setHint(R.string.tip_cryptographic_rule);
        }

        mTvCancel.setOnClickListener(this);
        mTvReset.setOnClickListener(this);
        mTvAutoCreate.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before setContentView, because Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_student_pwd);
        // Views are bound before createAPwd below writes into the password field.
        initView();
        mStudent = IntentCompat.getSerializableExtra(getIntent(), EXTRA_STUDENT, Student.class);
        if (mStudent != null) {
            mStudentId = mStudent.getId();
        }

        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // Prefills the field so the user can reset without typing.
        createAPwd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reset_pwd_reset:
                resetPwd();
                break;
            case R.id.tv_reset_pwd_cancel:
                finish();
                break;
            case R.id.tv_reset_pwd_atuo_create:
                createAPwd();
                break;
        }
    }

    /**
     * Example: on the AI platform this may put "402917" in the field; otherwise it puts an
     * eight-character password from PasswordUtil. The cursor moves to the end so further typing
     * appends.
     */
    private void createAPwd() {
        String pwd;
        if (useAiPasswordRule()) {
            pwd = genRandomNum();
        } else {
            pwd = PasswordUtil.INSTANCE.getRandomPassword(8);
        }
        if (!TextUtils.isEmpty(pwd)) {
            mEtPwd.setText(pwd);
            mEtPwd.setSelection(pwd.length());
        }
    }

    /**
     * nextInt(10) already yields 0 to 9, so Math.abs and the range check always pass and the loop
     * appends exactly six digits from str. SecureRandom makes the digits hard to predict.
     */
    public  String genRandomNum() {
        int  maxNum = 10;
        int i;
        int count = 0;
        char[] str = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
        StringBuilder pwd = new StringBuilder("");
        Random r = new SecureRandom();
        while(count < 6){
            i = Math.abs(r.nextInt(maxNum));
            if (i >= 0 && i < str.length) {
                pwd.append(str[i]);
                count ++;
            }
        }
        return pwd.toString();
    }

    private void resetPwd() {
        // Leading and trailing spaces are dropped, so " 123456 " is checked, hashed and copied as
        // "123456".
        String pwd = mEtPwd.getText().toString().trim();
        if (!checkPwd(pwd)) {
          return;
        }
        mSlError.showLoading();
        // Only the MD5 hash goes in the request; the plain text stays in pwd for the clipboard
        // text.
        String md5Pwd = MD5.getMD5(pwd);
        ResetStuPwdRequest request = new ResetStuPwdRequest(mStudentId, md5Pwd);
        // The call runs on an io thread and its results come back on the main thread. AutoDispose
        // disposes the subscription when the activity's lifecycle ends.
        RetrofitHelper.getService().resetStuPwd(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        mSlError.showContent();
                        ClipData clipData = ClipData.newPlainText("resetInfo", getCopyInfo(pwd));
                        mClipboard.setPrimaryClip(clipData);

                        ToastUtil.showToastDialog(TResetStudentPwdActivity.this,  R.string.reset_pwd_success);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mSlError.showContent();
                        if (e instanceof ErrorResp) {
                            ToastUtil.showToastDialog(TResetStudentPwdActivity.this, R.string.rest_pwd_fail);
                        } else {
                            ToastUtil.showToastDialog(TResetStudentPwdActivity.this, R.string.dialog_content_network_err);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns an empty string when no student was passed or the password is empty. Otherwise it
     * fills the format string with the login name and then the password, in that order.
     */
    private String getCopyInfo(String pwd) {
        if (mStudent == null || TextUtils.isEmpty(pwd)) {
            return "";
        }
        String copyFormat = getString(R.string.reset_pwd_copy_info_format);
        return String.format(copyFormat, mStudent.getLoginName(), pwd);
    }

    /**
     * Shows one toast for the first rule that fails and returns false. Example: "12345" fails the
     * AI rule because its length of 5 is outside 6 to 20. Under the other rule, "abcd1234" needs a
     * length of 8 to 20 and must also pass PasswordUtil.isValidPassword.
     */
    private boolean checkPwd(String pwd) {
        boolean valid = true;
        if (TextUtils.isEmpty(pwd)) {
            valid = false;
            ToastUtil.showShort(this, R.string.input_pwd);
        } else {
            if (useAiPasswordRule()) {
                if (!(pwd.length() >= 6 && pwd.length() <= 20)) {
                    valid = false;
                    ToastUtil.showShort(this, R.string.input_six_pwd);
                }
            } else {
                if (!(pwd.length() >= 8 && pwd.length() <= 20 && PasswordUtil.INSTANCE.isValidPassword(pwd))) {
                    valid = false;
                    ToastUtil.showShort(this,  R.string.tip_cryptographic_rule);
                }
            }
        }
        return valid;
    }

    /**
     * Reads the platform flag and logs it on every call, so each check uses the flag's current
     * value.
     */
    private boolean useAiPasswordRule() {
        boolean aiPlatform = YxtAppUtil.isAiPlatform();
        YXTLog.i(TAG, "useAiPasswordRule=" + aiPlatform);
        return aiPlatform;
    }
}
