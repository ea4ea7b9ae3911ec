/*
 * A full-screen page that shows a class's invite code fetched from the server, with a back button
 * and a button that saves the screen as an image. onCreateView inflates the layout, sets the intro
 * text, reads group_id and group_name from the arguments, and starts loadData. The network reply
 * is delivered on the main thread and written into the code view, and AutoDispose ties the request
 * to the fragment's lifecycle. context is filled both in onAttach and in onCreate, and the click
 * handling and intro text depend on it.
 */
package com.briretix.student.lib.clazz.student.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.InviteCodeReq;
import cn.briretix.yxt.http.api.response.GroupInviteCodeResp;
import cn.briretix.yxt.util.app.YxtAppUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.evtatec.image.picturelib.utils.Utils;

public class TInviteFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = TInviteFragment.class.getName();
    TextView inviteTv;
    int mGroupId;
    String groupName;
    View view;
    Context context;
    private TextView mTvInviteCode;

    @Override
    public String getName() {
        // The fixed page title this fragment reports.
        return "邀请学生";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets context again from the host activity. onAttach has already set it, so it is
        // available before onCreateView.
        context = getActivity();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        YXTLog.d(TAG, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        YXTLog.d(TAG, "onCreateView");
        view = inflater.inflate(R.layout.fragment_invite, container, false);
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        inviteTv = view.findViewById(R.id.tv_invite_student);
        // This must come after inviteTv is found, and it relies on context having been set in
        // onAttach or onCreate.
        setInviteOem();
        mTvInviteCode = view.findViewById(R.id.group_code);
        // The arguments bundle must be set. A missing group_id reads as 0, and the server is then
        // asked for group 0.
        mGroupId = getArguments().getInt("group_id");
        groupName = getArguments().getString("group_name");
        loadData();
        return view;
    }

    private void loadData() {

        // The request runs on the io scheduler, and its result comes back on the main thread so it
        // can touch views. The subscription is disposed automatically at the matching lifecycle
        // event, so no callback reaches a destroyed view.
        RetrofitHelper.getService().acquireInviteCode(new InviteCodeReq(mGroupId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<GroupInviteCodeResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GroupInviteCodeResp groupInviteCodeResp) {
                        String inviteCode = groupInviteCodeResp.getGroupCode();
                        // An empty or null code leaves whatever text the layout already shows.
                        if (!TextUtils.isEmpty(inviteCode)) {
                            mTvInviteCode.setText(inviteCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request failure shows one network-error dialog. The code view is
                        // left unchanged.
                        ToastUtil.showToastDialog(getActivity(), R.string.dialog_content_network_err);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void setInviteOem() {
        // The invite_student template is filled with the app label, looked up by the app's own
        // package name.
        inviteTv.setText(context.getResources().getString(R.string.invite_student, YxtAppUtil.getAppName(context, context.getPackageName())));
        if (DeviceUtil.isPad()) {
            // On tablets the intro text is centred horizontally, which relies on its parent being
            // a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inviteTv.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            inviteTv.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Captures the root of the given view's hierarchy from its drawing cache. The cache is copied
     * into a new bitmap before caching is turned off, so the returned image stays valid after
     * that.
     */
    public static Bitmap getScreenShot(View view) {
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().finish();
        } else if (id == R.id.save) {
            // The save button is hidden so it does not appear in the captured image. It is shown
            // again once the save finishes, whether it succeeded or not.
            view.findViewById(R.id.save).setVisibility(View.GONE);
            Bitmap bitmap = getScreenShot(getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
            // The file is named after the group name. If two saves use the same name, they share a
            // file name.
            if (Utils.saveToGallery(context, bitmap, groupName + ".png")) {
                ToastUtil.showToastDialog(getActivity(), R.string.group_invite_save_succ);
            } else {
                ToastUtil.showToastDialog(getActivity(), R.string.group_invite_save_fail);
            }
            view.findViewById(R.id.save).setVisibility(View.VISIBLE);
        }
    }
}
