/*
 * Shared part of the three class settings screens (TsetGroupInfoFragment, TsetGroupActiveFragment,
 * TsetGroupQAFragment): it loads the class of the argument "group_id", lets the screen fill its
 * fields, and saves the screen's request; a saved change is broadcast as "group update" and the
 * screen closes.
 */
package com.briretix.student.lib.clazz.settings;

import android.view.View;

import java.util.Collections;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.GroupInfoReq;
import cn.briretix.yxt.http.api.request.UpdateGroupReq;
import cn.briretix.yxt.http.model.TeacherGroupEntity;
import com.briretix.student.lib.R;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class TsetGroupBaseFragment extends BaseFragment {

    protected abstract void showGroup(TeacherGroupEntity group);

    /** The change to save, or null when the fields are not valid (the screen says why). */
    protected abstract UpdateGroupReq buildRequest();

    protected int groupId() {
        return requireArguments().getInt("group_id");
    }

    /** Back (rlBack) and save (group_save) of the screen's layout; then the class is loaded. */
    protected void bindButtons(View view) {
        view.findViewById(R.id.rlBack).setOnClickListener(v -> requireActivity().finish());
        view.findViewById(R.id.group_save).setOnClickListener(v -> save());
        RetrofitHelper.getService().groupInfo(new GroupInfoReq(Collections.singletonList(groupId())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(groups -> {
                    if (groups.size() == 1) {
                        showGroup(groups.get(0));
                    }
                }, error -> ToastUtil.showShort(getActivity(), R.string.dialog_content_network_err));
    }

    private void save() {
        UpdateGroupReq request = buildRequest();
        if (request == null) {
            return;
        }
        RetrofitHelper.getService().updateGroup(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(group -> {
                    requireActivity().sendBroadcast(new android.content.Intent("group update"), YxtBroadcast.getPermissionToken());
                    requireActivity().finish();
                }, error -> ToastUtil.showShort(getActivity(), R.string.update_err));
    }
}
