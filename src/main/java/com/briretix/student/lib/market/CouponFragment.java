/*
 * Shows the user's coupons in a single list that reloads for the selected tab: the segmented
 * control sets the tab (0 usable, 1 expired), pull to refresh reloads the same tab, and each load
 * asks getMyCoupons for it. Only one request is live at a time, because a new load disposes the
 * previous one, so a late answer for an old tab cannot overwrite the list. An answer stops the
 * refresh spinner, shows the empty view for an empty list and hands the list with its tab to the
 * adapter. Tapping a coupon broadcasts go_to_market and closes the screen.
 */
package com.briretix.student.lib.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.commonui.dialog.middle.IconButton1Dialog;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.CouponListReq;
import cn.briretix.yxt.http.model.CouponsEntity;
import cn.briretix.yxt.util.logger.YXTLog;
import com.briretix.student.lib.R;
import com.briretix.student.lib.databinding.FragmentCouponBinding;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The user's coupons ("coupon" in FragmentContainerActivity): usable and expired tabs, pull to
 * refresh, the rules dialog; "use" closes the list and sends the app to the mall (go_to_market).
 */
public class CouponFragment extends Fragment implements CouponAdapter.Listener {

    private static final String TAG = "CouponFragment";

    private FragmentCouponBinding mBinding;
    private CouponAdapter mAdapter;
    /**
     * 0 unless the expire button is checked; sent as the tab of the list request.
     */
    private int mCurrentTab = 0;
    /**
     * The live request, kept so a new load or onDestroyView can dispose it.
     */
    private Disposable mRequest;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBinding = FragmentCouponBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new CouponAdapter(requireContext(), this);
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        mBinding.recyclerView.setAdapter(mAdapter);
        mBinding.rlBack.setOnClickListener(v -> requireActivity().finish());
        mBinding.ivCouponRule.setOnClickListener(v -> {
            IconButton1Dialog dialog = new IconButton1Dialog(requireContext());
            dialog.setTitle(R.string.coupon_rule_title);
            dialog.setContent(R.string.coupon_rule_content);
            dialog.show();
        });
        mBinding.segmented.setOnCheckedChangeListener((group, checkedId) -> {
            // Any button other than radio_button_expire counts as tab 0.
            mCurrentTab = checkedId == R.id.radio_button_expire ? 1 : 0;
            load();
        });
        mBinding.refreshLayout.setOnRefreshListener(this::load);
        load();
    }

    private void load() {
        if (mRequest != null) {
            mRequest.dispose();
        }
        // Captured so the answer is shown with the tab it was requested for.
        final int tab = mCurrentTab;
        mRequest = RetrofitHelper.getService().getMyCoupons(new CouponListReq(tab))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> show(new ArrayList<>(list), tab), error -> {
                    YXTLog.e(TAG, "getMyCoupons failed: " + error);
                    // On failure the spinner still stops, and the list keeps what it showed
                    // before.
                    mBinding.refreshLayout.setRefreshing(false);
                    ToastUtil.showShort(requireContext(), R.string.network_error_fails);
                });
    }

    private void show(List<CouponsEntity> list, int tab) {
        mBinding.refreshLayout.setRefreshing(false);
        mBinding.llEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.setData(list, tab);
    }

    @Override
    public void couponAdapterItemClicked(CouponsEntity couponsEntity) {
        // The broadcast carries empty data and reaches only receivers that hold YxtBroadcast's
        // permission.
        requireContext().sendBroadcast(new Intent("go_to_market").putExtra("data", ""),
                YxtBroadcast.getPermissionToken());
        requireActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a late answer from touching mBinding after the view is gone.
        if (mRequest != null) {
            mRequest.dispose();
        }
        super.onDestroyView();
    }
}
