/*
 * Shows the logged-in user's organisation teachers in a vertical list with a count header, or an
 * empty-state view when there is nothing to show. onCreateView inflates the layout, binds views in
 * initView and then calls getData. getData requests the list off the main thread and, back on the
 * main thread, either fills the RecyclerView through initRecycleView or falls back to noData.
 * Tapping a teacher broadcasts the teacher id under JUMP_SHOP_DETAIL and closes the host activity.
 * initView must run before getData because every result path writes to the views it looks up.
 */
package com.briretix.student.lib.mine.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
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

public class FocusFragment extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Broadcast action sent on a teacher tap; the id travels in the "teacherId" extra as a String.
     */
    public static final String JUMP_SHOP_DETAIL = "jump_shop_detail";
    private static final String TAG = FocusFragment.class.getName();
    private RecyclerView rvFocus;
    private TextView tvTeacherCount;
    Context mContext;
    public LinearLayoutManager layoutManager;

    StateLayout mSlLayout;
    private TeacherInfoAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_focus, container, false);
        // The host activity serves as the context for the adapter, the broadcast and the dp
        // conversion.
        mContext = getActivity();
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        tvTeacherCount = view.findViewById(R.id.tvTeacherCount);
        rvFocus = view.findViewById(R.id.rvFocus);
        // With split touches disabled, a multi-finger gesture goes to a single child, so two
        // teacher rows cannot be tapped at once.
        rvFocus.setMotionEventSplittingEnabled(false);
        mSlLayout = view.findViewById(R.id.sl_error);
        // The collect-style image is only the initial one; noData swaps in a different image
        // before showing the empty message.
        mSlLayout.setEmptyImage(R.drawable.bg_empty_collect);
    }

    private void getData() {
        //获取老师数据
        GetTeacherListReq request = new GetTeacherListReq();
        // With no logged-in user no request is made at all, so the list, count and empty state all
        // stay as inflated.
        if (LoginRespUtil.getUser() != null) {
            request.orgId = LoginRespUtil.getUser().getOrg_id();
            // The call runs on the IO scheduler and results come back on the main thread because
            // both callbacks touch views; AutoDispose ties the subscription to this fragment's
            // lifecycle.
            RetrofitHelper.getService().getTeacherList(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(resp -> {
                        // Code 0 is treated as success; any other code, an empty list or a thrown
                        // error all end in noData.
                        if (resp.getCode() == 0) {
                            List<TeacherInfo> list = resp.getList();
                            if (list.size() == 0) {
                                noData();
                            } else {
                                // The count text is a format resource filled with the list size,
                                // e.g. 5 teachers fill it with 5.
                                tvTeacherCount.setText(String.format(getString(R.string.teacher_count),list.size()));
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
    }

    private void initRecycleView(List<TeacherInfo> list) {
        adapter = new TeacherInfoAdapter(mContext);
        adapter.setClickInterface(teacherId -> {
            // The id is sent as a String, e.g. teacher 42 becomes "42", then the host activity is
            // finished so the user leaves this screen.
            mContext.sendBroadcast(new Intent(JUMP_SHOP_DETAIL).putExtra("teacherId", String.valueOf(teacherId)));
            getActivity().finish();
        });
        // The custom manager catches an IndexOutOfBoundsException during layout instead of letting
        // it propagate.
        layoutManager = new SelfDefined_Manager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvFocus.setLayoutManager(layoutManager);
        // 24dp converted to pixels becomes the vertical gap used by the decoration.
        int top = ViewUtil.dp2px(mContext, 24);
        rvFocus.addItemDecoration(new SpacesItemDecoration(top));
        rvFocus.setAdapter(adapter);
        // Data is handed over after the adapter is attached, so the notifyDataSetChanged in
        // setData drives the first layout.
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
     * Reached from every failure path: hides the count header and the list and shows the no-follow
     * message with the generic empty image in place of the one set in initView.
     */
    private void noData() {
        tvTeacherCount.setVisibility(View.GONE);
        rvFocus.setVisibility(View.GONE);
        mSlLayout.setEmptyImage(R.drawable.bg_empty)
                .showEmpty(getResources().getString(R.string.no_follow_teacher));
    }


    /** Linear layout manager that swallows index errors thrown while laying out children. */
    class SelfDefined_Manager extends LinearLayoutManager {
        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives every item a bottom gap of space pixels and only the first item a matching top gap,
     * e.g. with space 72px and three items the list starts 72px down and each row is followed by
     * 72px.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            // getChildLayoutPosition is the position in the current layout, so only the row at
            // index 0 gets the top offset.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }
}
