/*
 * Tablet screen listing the organisation's teachers in a two-column grid, or an empty-state view
 * when nothing can be shown. onCreateView inflates the layout, binds views in initView, then
 * getData fetches the list in the background. Back on the main thread, the result goes to
 * initRecycleView or falls back to noData. Tapping a teacher broadcasts its id under
 * JUMP_SHOP_DETAIL without closing the host activity. There is no count header here, so noData
 * only hides the grid.
 */
package com.briretix.student.lib.mine.focus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.decoration.SpacesItemDecoration;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.GetTeacherListReq;
import cn.briretix.yxt.http.api.response.TeacherInfo;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class PadMyFocusFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Same value as FocusFragment.JUMP_SHOP_DETAIL, so a receiver registered for that action gets
     * taps from both screens.
     */
    public static final String JUMP_SHOP_DETAIL = "jump_shop_detail";
    private static final String TAG = PadMyFocusFragment.class.getName();
    private RecyclerView rvFocus;
    Context mContext;
    public GridLayoutManager layoutManager;

    StateLayout mSlLayout;
    private TeacherInfoAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_my_focus, container, false);
        mContext = getActivity();
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        rvFocus = view.findViewById(R.id.rvFocus);
        // Disabling split touches keeps a multi-finger gesture on a single card.
        rvFocus.setMotionEventSplittingEnabled(false);
        mSlLayout = view.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_empty_collect);
    }

    private void getData() {
        //获取老师数据
        GetTeacherListReq request = new GetTeacherListReq();
        // Unlike the phone fragment, the request is sent even without a logged-in user; orgId then
        // keeps the request object's default.
        if (LoginRespUtil.getUser() != null) {
            request.orgId = LoginRespUtil.getUser().getOrg_id();
        }
        // IO thread for the call, main thread for results, and the subscription is bound to the
        // fragment lifecycle through AutoDispose.
        RetrofitHelper.getService().getTeacherList(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // Only code 0 with a non-empty list fills the grid; other codes, an empty list
                    // and errors all show the empty state.
                    if (resp.getCode() == 0) {
                        List<TeacherInfo> list = resp.getList();
                        if (list.size() == 0) {
                            noData();
                        } else {
                            initRecycleView(list);
                        }
                    } else {
                        YXTLog.d(TAG, "数据出错--" + resp.getCode());
                        noData();
                    }
                }, throwable -> {
                    YXTLog.e(TAG, "数据出错--" + throwable.toString());
                    noData();
                });

    }

    private void initRecycleView(List<TeacherInfo> list) {
        adapter = new TeacherInfoAdapter(mContext);
        adapter.setClickInterface(teacherId -> {
            // Only broadcasts the id as a String, e.g. 42 becomes "42"; the host activity stays
            // open.
            mContext.sendBroadcast(new Intent(JUMP_SHOP_DETAIL).putExtra("teacherId", String.valueOf(teacherId)));
        });
        // Two columns; the decoration below is given the same 2.
        layoutManager = new GridLayoutManager(mContext,2);
        rvFocus.setLayoutManager(layoutManager);
        // 16dp is converted to pixels and passed with the span count to the shared decoration.
        SpacesItemDecoration decoration = new SpacesItemDecoration(2, ViewUtil.dp2px(mContext,16));
        rvFocus.addItemDecoration(decoration);
        rvFocus.setAdapter(adapter);
        // Setting data last lets notifyDataSetChanged drive the first layout of the attached grid.
        adapter.setData(list);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
    }

    /**
     * Hides the grid and shows the no-follow message with the generic empty image, replacing the
     * one set in initView.
     */
    private void noData() {
        rvFocus.setVisibility(View.GONE);
        mSlLayout.setEmptyImage(R.drawable.bg_empty)
                .showEmpty(getResources().getString(R.string.no_follow_teacher));
    }



}
