/*
 * Lists the devices bound to the account in a swipe-to-refresh RecyclerView and lets the user
 * unbind one. initView wires the adapter's unbind callback to unBindDevice and posts an initial
 * load. getDeviceList switches StateLayout between content, empty and error. Unbinding shows a
 * progress dialog and calls the server. If the unbound device is this device, it broadcasts an
 * intent; otherwise it removes the row locally. newInstance is the only place backInter is set,
 * and back does nothing without it.
 */
package com.briretix.student.lib.mine.settings.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.dialog.loading.LoadingDialog;
import cn.briretix.yxt.commonui.dialog.progress.CustomProgressDialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.UnbindDeviceReq;
import cn.briretix.yxt.http.api.response.DeviceListResp;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.system.DeviceUUIDUtils;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.BackInter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class ADeviceManageFragment extends BaseWebViewFragment {
    private final static String TAG = ADeviceManageFragment.class.getCanonicalName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private StateLayout stateLayout;
    private DeviceAdapter adapter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Progress dialog for an unbind. Every terminal callback dismisses it and nulls it, so it is
     * dismissed at most once.
     */
    LoadingDialog myDialog;

    /**
     * Sets backInter directly on the instance; no arguments bundle is attached.
     */
    public static ADeviceManageFragment newInstance(BackInter backInter) {
        ADeviceManageFragment fragment = new ADeviceManageFragment();
        fragment.backInter = backInter;
        return fragment;
    }

    @Override
    public String getName() {
        return "设备管理";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_a_device_manage, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
        super.onDestroyView();
    }

    private BackInter backInter;

    private void initView(View view) {
        RelativeLayout rlBack = view.findViewById(R.id.rlBack);
        rlBack.setVisibility(View.VISIBLE);
        rlBack.setOnClickListener(v -> {
            if (backInter != null) {
                backInter.back();
            }
        });
        TextView tvTitle = view.findViewById(R.id.headerTitle);
        tvTitle.setText(R.string.device_manage);
        swipeRefreshLayout = view.findViewById(R.id.refresh_device_layout);
        stateLayout = view.findViewById(R.id.stateLayout);
        RelativeLayout commHeader = view.findViewById(R.id.commHeader);
        // The shared header stays only on pad devices; on other devices it is hidden when present.
        if (commHeader != null && !DeviceUtil.isPad()) {
            commHeader.setVisibility(View.GONE);
        }

        // Pull-to-refresh and a click on the empty view both re-run the same fetch.
        swipeRefreshLayout.setOnRefreshListener(this::getDeviceList);

        stateLayout.setEmptyImage(R.drawable.bg_empty);
        stateLayout.setEmptyClickListener(v -> getDeviceList());
        RecyclerView recyclerView = view.findViewById(R.id.rvGroup);
        this.adapter = new DeviceAdapter(getContext());
        // The adapter calls this only after the user confirms in its dialog.
        adapter.unbindCallback = this::unBindDevice;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Posted so the refresh indicator is turned on after the layout is attached, and the first
        // fetch starts with it.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            getDeviceList();
        });
    }

    private void getDeviceList() {
        // Every terminal callback stops the refresh indicator, so a failed or empty response never
        // leaves it spinning.
        RetrofitHelper.getService().getDeviceList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DeviceListResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onNext(DeviceListResp resp) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null or empty list shows the empty state without calling setData, so
                        // the adapter keeps its previous rows underneath.
                        if (resp.list == null || resp.list.size() == 0) {
                            stateLayout.showEmpty("");
                        } else {
                            adapter.setData(resp.list);
                            stateLayout.showContent();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        YXTLog.e(TAG, "设备管理:网络:" + e.toString());
                        // A network failure is logged and the error state replaces the list.
                        stateLayout.showError();
                    }

                    @Override
                    public void onComplete() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * id is the server record id used for the request and for removing the row; unbindDeviceId is
     * compared with this device's UUID.
     */
    private void unBindDevice(long id, String unbindDeviceId) {
        myDialog = CustomProgressDialog.getMyDialog(getActivity(), R.string.sending, true);
        myDialog.show();
        RetrofitHelper.getService().unbindDevice(new UnbindDeviceReq(id)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);

                    }

                    @Override
                    public void onNext(Object s) {
                        if (myDialog != null) {
                            myDialog.dismiss();
                            myDialog = null;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // The UUID is looked up with the pad flag, the same flag used elsewhere in
                        // this screen. A null unbindDeviceId always takes the plain success
                        // branch.
                        String curDeviceId = DeviceUUIDUtils.getDeviceUUID(getActivity(), DeviceUtil.isPad());
                        if (unbindDeviceId != null && curDeviceId.equals(unbindDeviceId)) {
                            // 如果解除绑定的是本设备，直接退出登录
                            mContext.sendBroadcast(new Intent("token error no tip"));
                        } else {
                            ToastUtil.showShort(getActivity(), R.string.device_unbind_success);
                            // The row is removed locally by id; the list is not fetched again.
                            adapter.removeDevice(id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (myDialog != null) {
                            myDialog.dismiss();
                            myDialog = null;
                        }
                        if (getActivity() == null) {
                            return;
                        }
                        // Any failure only shows a toast; the list is left unchanged.
                        ToastUtil.showShort(getActivity(), R.string.device_unbind_fail);
                    }

                    @Override
                    public void onComplete() {
                        // Covers a completion with no onNext; the null check keeps it from
                        // dismissing twice.
                        if (myDialog != null) {
                            myDialog.dismiss();
                            myDialog = null;
                        }
                    }
                });
    }
}
