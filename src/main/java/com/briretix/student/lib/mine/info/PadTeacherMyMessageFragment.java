/*
 * Shows the signed-in teacher's name, phone and email on a tablet screen, filled from the cached
 * LoginResp, and lets the user edit and save the name and email. A single tvEdit button toggles
 * between entering edit mode and submitting, and its current label decides which, so the label and
 * enableEditPersonalInformation must always change together. Saving sends an UpdateInfoReq through
 * Retrofit, then writes the values back into the cached user and tells the host through the
 * succeed callback. Phone changes run in child fragments placed in rlPhoneContainer, which pass
 * the new number back and ask to be removed through their own callback.
 */
package com.briretix.student.lib.mine.info;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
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
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.info.phone.APadModifyPhoneFragment;
import com.briretix.student.lib.mine.info.phone.APadVerifyPhoneNumberFragment;
import com.briretix.util.InputCheck;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 *我的信息的详情  平板
 */

public class PadTeacherMyMessageFragment extends BaseWebViewFragment implements View.OnClickListener {

    private EditText etName, etPhone, etEmail;
    /**
     * Host callback told after a successful save; it may be null, in which case saveNameInfo skips
     * it.
     */
    private UpdateMessageSucceed succeed;
    private RelativeLayout rlName, rlEmail;
    private TextView tvEdit, tvBindPhone;
    private LinearLayout llTPhone;
    /**
     * Time of the last accepted tvEdit click, used to drop any click that comes within 1500 ms of
     * it.
     */
    private long clickTime = 0L;
    /**
     * Dialing prefix shown before the number: "+86" unless the user has an mCode, so an mCode of
     * "1" gives "+1".
     */
    private String mobileCode = "";
    /**
     * Raw mobile number without the prefix; this, not the prefixed text in etPhone, is what gets
     * sent and cached on update.
     */
    private String mPhoneNumber = "";
    /**
     * Kept in fields so each back callback removes the same instance that was added.
     */
    private APadModifyPhoneFragment modifyPhoneFragment;
    private APadVerifyPhoneNumberFragment verifyPhoneNumberFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_teacher_my_message, container, false);
        // mContext is needed later for string lookups and dialogs in onClick and in the request
        // callbacks.
        mContext = getActivity();
        initView(view);
        return view;

    }

    private void initView(View view) {
        llTPhone = view.findViewById(R.id.llTPhone);
        etName = view.findViewById(R.id.etName);
        etPhone = view.findViewById(R.id.etPhone);
        etEmail = view.findViewById(R.id.etEmail);
        tvBindPhone = view.findViewById(R.id.tvBindPhone);
        tvEdit = view.findViewById(R.id.tvEdit);
        rlName = view.findViewById(R.id.rl_name);
        rlEmail = view.findViewById(R.id.rl_email);
        tvEdit.setOnClickListener(this);
        tvBindPhone.setOnClickListener(this);
        enableEditPersonalInformation(false);//不可编辑
        setFilter();
        LoginResp user = LoginRespUtil.getUser();
        if (user != null) {
            mobileCode = "+86";
            if (!TextUtils.isEmpty(user.getmCode())) {
                mobileCode = "+" + user.getmCode();
            }
            String phone = "";
            mPhoneNumber = user.getMobile();
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                // With mCode 44 and mobile 7700 the field shows "+44 7700"; with no mobile it
                // stays empty, so the bind label is chosen below.
                phone = mobileCode + " " + mPhoneNumber;
            }

            etName.setText(user.getName());
            etPhone.setText(phone);
            etEmail.setText(user.getEmail());
        }

        // The label set here is what bindPhone later compares against to choose between the bind
        // flow and the change flow.
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            tvBindPhone.setText(R.string.bind);
        } else {
            tvBindPhone.setText(R.string.updatePhone);
        }

        // Hides the whole phone row when the organisation setting turns it off; the rest of the
        // screen is unaffected.
        if (!OrgSettingUtil.Companion.getInstance().getShowPhoneT()) {
            llTPhone.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvEdit) {
            //避免快速点击
            if (System.currentTimeMillis() - clickTime < 1500) {
                return;
            } else {
                clickTime = System.currentTimeMillis();
            }
            // The button label acts as the mode flag: the edit label means enter edit mode, and
            // any other label means save.
            if (TextUtils.equals(tvEdit.getText().toString(), mContext.getString(R.string.edit_message))) {
                tvEdit.setText(R.string.save_modify);
                enableEditPersonalInformation(true);
                //将光标移至文字末尾
                if (!TextUtils.isEmpty(etName.getText().toString())) {
                    // Moves the cursor to the end of the existing text so that typing appends to
                    // it.
                    etName.setSelection(etName.getText().toString().length());
                }
                if (!TextUtils.isEmpty(etEmail.getText().toString())) {
                    etEmail.setSelection(etEmail.getText().toString().length());
                }
            } else {
                updateInfo();
            }
        } else if (id == R.id.tvBindPhone) {
            bindPhone();
        }
    }

    private void updateInfo() {
        // An empty name silently stops the save and leaves edit mode on.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            return;
        }
        // Email is optional: only a non-empty value is format-checked, and an invalid one keeps
        // the user in edit mode with a dialog.
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            if (!InputCheck.isEmail(etEmail.getText().toString())) {
                DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.wrong_email_format);
                return;
            }
        }
        // Name is always sent; mobile and email are set only when non-empty, so empty ones stay
        // unset on the request.
        UpdateInfoReq req = new UpdateInfoReq("", 273);
        req.name = etName.getText().toString();
        if (!TextUtils.isEmpty(mPhoneNumber)) {
            req.mobile = mPhoneNumber;
        }
        if (!TextUtils.isEmpty(etEmail.getText().toString())) {
            req.email = etEmail.getText().toString();
        }
        // The request runs on the io scheduler, results arrive on the main thread, and AutoDispose
        // ends the subscription with the fragment lifecycle.
        RetrofitHelper.getService().updateInfo(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(updateInfoResp -> {
                    // Edit mode is left only on success; on failure the fields stay editable so
                    // the user can retry.
                    tvEdit.setText(R.string.edit_message);
                    enableEditPersonalInformation(false);
                    DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pad_update_succ);
                    saveNameInfo();
                }, throwable -> {
                    DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pad_update_failed);
                });
    }

    //保存修改好的名字
    private void saveNameInfo() {
        // Copies the saved values into the cached user, skipping empty ones so that a blank email
        // does not overwrite the stored one.
        String name = etName.getText().toString();
        if (LoginRespUtil.getUser() != null) {
            if (!TextUtils.isEmpty(name)) {
                LoginRespUtil.getUser().setName(name);
            }
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                LoginRespUtil.getUser().setMobile(mPhoneNumber);
            }
            String email = etEmail.getText().toString();
            if (!TextUtils.isEmpty(email)) {
                LoginRespUtil.getUser().setEmail(email);
            }
        }
        // Persists the cached user even when getUser returned null above.
        LoginRespUtil.saveUserInfo();
        if (succeed != null) {
            // An empty string is passed because the host is only being told to refresh from the
            // cached data.
            succeed.succeed("");//本地修改后，重新赋值
        }
    }

    public void setSucceed(UpdateMessageSucceed succeed) {
        this.succeed = succeed;
    }

    private void bindPhone() {
        // The bind label means no number is shown yet, so the add flow opens; otherwise the
        // verify-then-change flow opens.
        if (TextUtils.equals(tvBindPhone.getText().toString(), mContext.getString(R.string.bind))) {
            // 去绑定手机
            modifyPhoneFragment = new APadModifyPhoneFragment();
            modifyPhoneFragment.setSucceed(new UpdateMessageSucceed() {
                @Override
                public void succeed(String editMessage) {
                    etPhone.setText(editMessage);
                    // Only the bind flow switches the label, because after binding there is a
                    // number to change.
                    tvBindPhone.setText(R.string.updatePhone);
                }

                @Override
                public void back() {
                    // commitAllowingStateLoss lets the removal go through even after state has
                    // been saved, at the risk of the change not surviving a restore.
                    getChildFragmentManager().beginTransaction().remove(modifyPhoneFragment).commitAllowingStateLoss();
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.rlPhoneContainer, modifyPhoneFragment).commitAllowingStateLoss();
        } else {
            // 去修改绑定手机
            verifyPhoneNumberFragment = new APadVerifyPhoneNumberFragment();
            verifyPhoneNumberFragment.setSucceed(new UpdateMessageSucceed() {
                @Override
                public void succeed(String editMessage) {
                    etPhone.setText(editMessage);
                    // editMessage is "+<code> <number>"; only the number is sent and cached.
                    mPhoneNumber = editMessage.substring(editMessage.indexOf(' ') + 1);
                }

                @Override
                public void back() {
                    getChildFragmentManager().beginTransaction().remove(verifyPhoneNumberFragment).commitAllowingStateLoss();
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.rlPhoneContainer, verifyPhoneNumberFragment).commitAllowingStateLoss();
        }
    }

    /**
     * 设置过滤
     */
    private void setFilter() {
        // Strips carriage returns and line feeds from every insertion, pasted text included, so
        // the values stay on one line.
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> source.toString().replace("\r", "").replace("\n", "");
        etEmail.setFilters(new InputFilter[]{inputFilter});
        InputFilter[] filters = etName.getFilters();
        // Keeps the first filter already on etName and adds the newline filter after it; any
        // further existing filters are dropped.
        etName.setFilters(new InputFilter[]{filters[0], inputFilter});
    }

    private void enableEditPersonalInformation(boolean enable) {
        // The phone field is never editable here; it changes only through the child phone
        // fragments.
        etPhone.setEnabled(false);

        // Name editing also needs the organisation setting, so with that setting off only email
        // becomes editable.
        if (enable && OrgSettingUtil.Companion.getInstance().getEnableTeacherEditName()) {
            etName.requestFocus();
            etName.setEnabled(true);
            rlName.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            etName.clearFocus();
            etName.setEnabled(false);
            rlName.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        if (enable) {
            // Email asks for focus after name, so when both are enabled the focus ends on email.
            etEmail.requestFocus();
            etEmail.setEnabled(true);
            rlEmail.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            etEmail.clearFocus();
            etEmail.setEnabled(false);
            rlEmail.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }
    }
}
