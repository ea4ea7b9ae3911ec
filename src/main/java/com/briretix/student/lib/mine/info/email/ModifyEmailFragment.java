/*
 * Lets the user change their email. The field is prefilled from the cached login data, and the
 * save button validates the text, sends an UpdateInfoReq with type 1 and, on success, writes the
 * new email into the cached user. Toasts report invalid input, success and failure.
 */
package com.briretix.student.lib.mine.info.email;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.util.login.LoginRespUtil;

import com.briretix.student.lib.R;
import com.briretix.util.InputCheck;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 *修改邮箱
 */

public class ModifyEmailFragment extends BaseWebViewFragment implements View.OnClickListener{

    /**
     * Set in onCreateView and used by the toast calls in the request callbacks.
     */
    Context mContext;
    EditText email;
    View view;

    @Override
    public String getName() {
        return "修改邮箱";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_modify_email, container, false);
        mContext = getActivity();
        email=view.findViewById(R.id.email);
        email.setText(LoginRespUtil.getEmail());
        view.findViewById(R.id.save).setOnClickListener(this);
        return view;
    }

    // 保存修改好的邮箱
    private void saveInfo(int type,String editMessage){
        // Only type 1 is handled, which is the type onClick passes; any other type changes nothing
        // locally.
        if (type==1){
            if (LoginRespUtil.getUser()!=null){
                LoginRespUtil.getUser().setEmail(editMessage);
                LoginRespUtil.saveUserInfo();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            // Validation runs on the trimmed text, which is also the value that gets sent and
            // saved.
            if (!InputCheck.isEmail(email.getText().toString().trim())){
                ToastUtil.showToastDialog(getActivity(),R.string.input_email_err);
                return;
            }
            updateInfo(email.getText().toString().trim(),1);
        }
    }

    private void updateInfo(String value,int argType) {
        // Runs on the io scheduler, delivers on the main thread and is disposed with the fragment
        // lifecycle; the cache is updated only on success.
        RetrofitHelper.getService().updateInfo(new UpdateInfoReq(value,argType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(updateInfoResp -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_succ));
                    saveInfo(argType,value);
                }, throwable -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }

}
