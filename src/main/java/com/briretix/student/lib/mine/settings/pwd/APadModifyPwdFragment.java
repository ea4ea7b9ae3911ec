/*
 * Lets the user change their password from three fields: the current one, the new one and a
 * confirmation. Text watchers clean each field and enable the save button only while all three
 * fields are non-empty. Save first asks the server to check the MD5 of the current password. Only
 * if that succeeds are the inputs validated locally, and then updateInfo sends the MD5 of the new
 * password. A successful update clears the fields and stores the new hash through saveInfo;
 * failures show a dialog whose confirm re-enables save.
 */
package com.briretix.student.lib.mine.settings.pwd;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;
import com.briretix.util.MD5;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class APadModifyPwdFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = APadModifyPwdFragment.class.getName();

    private EditText etOriginPwd;
    private EditText etNewPwd;
    private EditText etAgainPwd;
    private RelativeLayout rlBack;

    private TextView tvSave;

    /**
     * Only set by the one-argument constructor; when null, the back button has no effect.
     */
    private BackInter backInter;

    public APadModifyPwdFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pad_modify_pwd, container, false);
        mContext = getActivity();
        initView(root);
        return root;
    }

    private void initView(View root) {
        etOriginPwd = root.findViewById(R.id.etOriginPwd);
        etNewPwd = root.findViewById(R.id.etNewPwd);
        etAgainPwd = root.findViewById(R.id.etAgainPwd);
        rlBack = root.findViewById(R.id.rlBack);
        ((TextView) root.findViewById(R.id.headerTitle)).setText(R.string.modify_pwd);
        tvSave = root.findViewById(R.id.tvSave);
        rlBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        addListener(etOriginPwd);
        addListener(etNewPwd);
        addListener(etAgainPwd);

        // Save starts disabled; setCanClick enables it once every field holds text.
        tvSave.setEnabled(false);
        ((TextView)root.findViewById(R.id.tip_password)).setText(PwdUtil.getPwdTip(mContext));
    }

    @Override
    public void onClick(View v) {
        ViewUtil.disallowClick(v);

        int id = v.getId();
        if (id == R.id.rlBack) {
            if (backInter != null)
                backInter.back();

        } else if (id == R.id.tvSave) {
            // Save is disabled while the check and update run, to block repeated submits; it is
            // enabled again by a dialog confirm, by an update error, or by a later text change.
            tvSave.setEnabled(false);
            String originPwd = etOriginPwd.getText().toString();
            String newPwd = etNewPwd.getText().toString();
            String againPwd = etAgainPwd.getText().toString();
            // The server compares the MD5 of the original password; results are moved onto the UI
            // thread with runOnUiThread, and skipped if the fragment no longer has an activity.
            DataService.getService().checkPWD(MD5.getMD5(originPwd), new DataService.CheckPWDResult() {
                @Override
                public void succeed() {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {
                        // Local rules from PwdUtil are applied only after the server accepts the
                        // original password; if they fail, checkUserPassword shows the matching
                        // error dialog.
                        boolean isInputValid = checkUserPassword(originPwd, newPwd, againPwd);
                        if (isInputValid) {
                            // The new password is sent as its MD5 hash with update type 5.
                            updateInfo(MD5.getMD5(newPwd), 5);
                        }
                    });
                }

                @Override
                public void failed() {
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setModifyPasswordDialog(R.string.originpwd_wrong);
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows an error dialog with the given message; confirming it re-enables the save button.
     */
    private void setModifyPasswordDialog(int content) {
        DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.error_tip, content, () -> {
            tvSave.setEnabled(true);
            return null;
        });
    }

    public APadModifyPwdFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    private boolean checkUserPassword(String originPwd, String newPwd, String againPwd) {
        boolean isInputValid = PwdUtil.isInputValid(originPwd, newPwd, againPwd);

        if (!isInputValid) {
            // If PwdUtil returns no message id, no dialog appears, and save stays disabled until a
            // field's text changes and setCanClick runs.
            Integer errorResId = PwdUtil.getErrorTipResId(originPwd, newPwd, againPwd);
            if (errorResId != null) {
                setModifyPasswordDialog(errorResId);
            }
        }

        return isInputValid;
    }

    private void addListener(final EditText agText) {
        agText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                final String str = editable.toString();
                String replace = str.trim().replace(" ", "");

                // Strip CJK characters and spaces from the input
                if (editable.length() > 0) {
                    // Each deletion changes the Editable from inside afterTextChanged, which makes
                    // Android call the watcher again on the shortened text.
                    for (int i = 0; i < editable.length(); i++) {
                        char charAt = editable.charAt(i);
                        if ((charAt >= 0x4E00) && (charAt <= 0x9FFF)) {
                            editable.delete(i, i + 1);
                        } else if (charAt == ' ') {
                            editable.delete(i, i + 1);
                        }
                    }
                }
                // Runs after every edit so the save button follows the current field contents.
                setCanClick();
            }
        });
    }
                                             

    private void updateInfo(final String md5, final int updateType) {
        // The request runs on the IO scheduler and its results arrive on the main thread;
        // AutoDispose ends the subscription with the fragment's lifecycle, so no callback reaches
        // a destroyed view.
        RetrofitHelper.getService()
                .updateInfo(new UpdateInfoReq(md5, updateType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(updateInfoResp -> {
                    // Clearing the fields fires their watchers, and setCanClick then disables and
                    // dims save again.
                    etOriginPwd.setText("");
                    etNewPwd.setText("");
                    etAgainPwd.setText("");
                    DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pwd_updte_succeed);
                    saveInfo(md5);

                }, throwable -> {
                    tvSave.setEnabled(true);
                    setModifyPasswordDialog(R.string.pwd_update_failed);
                });
    }

    public void saveInfo(String md5) {
        // Stores the new password hash locally and resets the last login org id to -1.
        BaseUtil.setPwdMd5(md5);
        SpUtil.INSTANCE.setLastLoginOrgid(-1);
    }

    private void setCanClick() {
        // Every field must be non-empty for save to be enabled at full opacity; otherwise it is
        // disabled and drawn at 0.4 alpha.
        if (!TextUtils.isEmpty(etOriginPwd.getText().toString()) &&
                !TextUtils.isEmpty(etNewPwd.getText().toString()) &&
                !TextUtils.isEmpty(etAgainPwd.getText().toString())) {
            tvSave.setEnabled(true);
            tvSave.setAlpha(1.0f);
        } else {
            tvSave.setEnabled(false);
            tvSave.setAlpha(0.4f);
        }
    }
}
