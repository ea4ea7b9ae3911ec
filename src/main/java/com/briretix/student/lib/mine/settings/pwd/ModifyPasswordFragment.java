/*
 * Lets the user change their password by entering the original password, a new one and a
 * confirmation. Every edit strips Han characters and spaces from the field, then re-evaluates
 * whether save is enabled. Save first asks DataService whether the MD5 of the original password is
 * correct. Only then does it validate the three inputs through PwdUtil on the UI thread, and if
 * they are valid it sends the MD5 of the new password as an update of type 5. On success the
 * stored hash is replaced and the last-login org id is reset to -1. Each failure dialog re-enables
 * save when confirmed.
 */
package com.briretix.student.lib.mine.settings.pwd;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.util.BaseUtil;
import cn.briretix.yxt.base.util.system.PwdUtil;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.api.response.UpdateInfoResp;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.R;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ModifyPasswordFragment extends BaseWebViewFragment implements View.OnClickListener {

    View view;
    /**
     * Host activity captured in onCreateView; used as the context for the password tip and for
     * every error and success dialog.
     */
    Context mContext;
    EditText et_origin, et_new;//原密码
    EditText et_confirm;//校验密码
    TextView tv_save;
    ImageView back;
    private static final String TAG = ModifyPasswordFragment.class.getName();

    @Override
    public String getName() {
        return "修改密码";
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
        mContext = getActivity();
        et_origin = (EditText) view.findViewById(R.id.et_originpwd);
        et_new = (EditText) view.findViewById(R.id.et_newpwd);
        et_confirm = (EditText) view.findViewById(R.id.et_confirmpwd);
        // The watchers call setCanClick, which reads tv_save and the other fields; they only fire
        // on later edits, after tv_save has been assigned below.
        addListener(et_origin);
        addListener(et_new);
        addListener(et_confirm);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        back = (ImageView) view.findViewById(R.id.iv_back);
        // Save starts disabled and its alpha stays as laid out until the first edit calls
        // setCanClick.
        tv_save.setEnabled(false);

        TextView tip = view.findViewById(R.id.tip_password);
        tip.setText(PwdUtil.getPwdTip(mContext));

        back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        return view;
    }

    /**
     * 保存修改信息
     *
     * @param type  5为密码
     */
    public void saveInfo(int type, String value) {
        if (type == 5) {
            // The value arriving here from updateInfo is already the MD5 of the new password, so
            // it is stored as is; the remembered last-login org id is then reset to -1.
            BaseUtil.setPwdMd5(value);
            SpUtil.INSTANCE.setLastLoginOrgid(-1);
        }
    }



    @Override
    public void onClick(View view) {
        ViewUtil.disallowClick(view);
        int id = view.getId();
        if (id == R.id.iv_back) {
            if (getActivity() == null) {
                YXTLog.d(TAG, "getActivity() is null");
            } else {
                // Back simply finishes the host activity, discarding whatever was typed.
                getActivity().finish();
            }
        } else if (id == R.id.tv_save) {
            // Disabled at once so a second tap cannot start another check while one is pending.
            // Error dialogs re-enable it when confirmed, but if validation fails without a tip
            // resource it stays disabled until the next edit.
            tv_save.setEnabled(false);
            final String originPwd = et_origin.getText().toString();
            final String newPwd = et_new.getText().toString();
            final String confirmPwd = et_confirm.getText().toString();

            //检查输入的原始密码是否正确
            DataService.getService().checkPWD(MD5.getMD5(originPwd), new DataService.CheckPWDResult() {
                @Override
                public void succeed() {
                    // If the fragment is detached when the check returns, the result is only
                    // logged and save stays disabled.
                    if (getActivity() == null) {
                        YXTLog.d(TAG, "getActivity() is null");
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 检查用户输入是否有效
                                if (checkUserPassword(originPwd, newPwd, confirmPwd)) {
                                    updateInfo(MD5.getMD5(newPwd), 5);
                                }
                            }
                        });
                    }
                }

                @Override
                public void failed() {
                    if (getActivity() == null) {
                        YXTLog.d(TAG, "getActivity() is null");
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setModifyPasswordDialog(R.string.originpwd_wrong);       // 原始密码输入错误
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * 弹出修改密码时出错的对话框
     *
     * @param alert 错误信息
     */
    private void setModifyPasswordDialog(int alert) {
        // The callback returns null to satisfy its functional type; confirming the dialog
        // re-enables save so the user can retry.
        DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.error_tip, alert, () -> {
            tv_save.setEnabled(true);
            return null;
        });
    }

    /**
     * 检查用户输入密码是否合规
     *
     * @return true:用户密码合规;false:用户密码不合规
     */
    private boolean checkUserPassword(String originPwd, String newPwd, String confirmPwd) {

        // PwdUtil decides validity and a second call picks the message. A null resource id shows
        // no dialog, but false is still returned, so nothing is sent.
        boolean inputVueid = PwdUtil.isInputValid(originPwd, newPwd, confirmPwd);
        if (!inputVueid) {
            Integer resID = PwdUtil.getErrorTipResId(originPwd, newPwd, confirmPwd);
            if (resID != null) {
                setModifyPasswordDialog(resID);
            }

        }

        return inputVueid;
    }

    private void addListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                s.toString().trim().replace(" ", "");

                // The Editable is edited in place; each delete changes the text again, which
                // re-enters afterTextChanged on this same watcher before setCanClick runs.
                int length = s.length();
                if (length > 0) {
                    // 去掉输入中的汉字和空格
                    for (int i = 0; i < s.length(); i++) {
                        char item = s.charAt(i);
                        // U+4E00 to U+9FFF is the CJK Unified Ideographs block; characters outside
                        // it are kept.
                        if (item >= '\u4E00' && item <= '\u9FFF') {
                            s.delete(i, i + 1);
                        } else if (item == ' ') {
                            s.delete(i, i + 1);
                        }
                    }
                }
                // Runs after every edit, including one that empties a field, so save stays enabled
                // only while all three fields hold text.
                setCanClick();
            }
        });
    }

    private void updateInfo(final String value, final int type) {
        // The request goes out on the io scheduler and its result comes back on the main thread.
        // AutoDispose ties the subscription to this fragment's lifecycle, so neither callback runs
        // after that lifecycle ends.
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(value, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ModifyPasswordFragment.this)))
                .subscribe(new Consumer<UpdateInfoResp>() {
                               @Override
                               public void accept(UpdateInfoResp updateInfoResp) {
                                   // Confirming the success dialog finishes the activity.
                                   DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pwd_updte_succeed,
                                       () -> {
                                           requireActivity().finish();
                                           return null;
                                       });
                                   // Runs right after the dialog is shown, without waiting for the
                                   // user to confirm it.
                                   saveInfo(type, value);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Enabled here and again when the error dialog below is confirmed.
                                tv_save.setEnabled(true);
                                setModifyPasswordDialog(R.string.pwd_update_failed);
                            }
                        });
    }

    private void setCanClick() {
        if (!TextUtils.isEmpty(et_origin.getText().toString()) && !TextUtils.isEmpty(et_new.getText().toString()) && !TextUtils.isEmpty(et_confirm.getText().toString())) {
            tv_save.setEnabled(true);
            // Full opacity marks save as usable, and 0.40 below gives it the dimmed disabled look.
            tv_save.setAlpha(1.00f);
        } else {
            tv_save.setEnabled(false);
            tv_save.setAlpha(0.40f);
        }
    }

}
