/*
 * A student joins a class by its invitation code. On success the class is broadcast
 * ("group add") and the screen closes; a wrong code or a class closed to joining is told.
 */
package com.briretix.student.lib.clazz.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.JoinGroupReq;
import cn.briretix.yxt.http.api.response.ErrorResp;
import com.briretix.student.lib.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Only the code field is kept between onCreateView and join.
 */
public class JoinGroupFragmentS extends BaseFragment {

    private EditText codeView;

    @Override
    public String getName() {
        return "加入班级";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_group, container, false);
        codeView = view.findViewById(R.id.join_code);
        view.findViewById(R.id.rlBack).setOnClickListener(v -> requireActivity().finish());
        view.findViewById(R.id.join_button).setOnClickListener(v -> join());
        return view;
    }

    private void join() {
        // Surrounding spaces are removed, so a code of only spaces counts as empty.
        String code = codeView.getText().toString().trim();
        // An empty code is rejected here, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(getActivity(), R.string.join_code_empty);
            return;
        }
        // The request runs on the io thread and answers on the main thread. AutoDispose drops it
        // at the lifecycle event paired with the current state, so nothing runs after the screen
        // pauses.
        RetrofitHelper.getService().joinGroup(new JoinGroupReq(code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(group -> {
                    // Only receivers that hold the permission YxtBroadcast.getPermissionToken()
                    // names get the broadcast.
                    requireActivity().sendBroadcast(new Intent("group add"), YxtBroadcast.getPermissionToken());
                    requireActivity().finish();
                }, error -> {
                    // Shows the server's message when the error is an ErrorResp that carries one.
                    // Any other failure, or an empty message, falls back to the network text.
                    String msg = error instanceof ErrorResp ? ((ErrorResp) error).getMsg() : null;
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.showShort(getActivity(), R.string.dialog_content_network_err);
                    } else {
                        ToastUtil.showShort(getActivity(), msg);
                    }
                });
    }
}
