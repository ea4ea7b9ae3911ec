/*
 * Shows the teacher-share list in a pull-to-refresh RecyclerView and opens whichever entry is
 * tapped. onCreateView creates a TeacherShareViewModel, then the views and the adapter, and shows
 * the refresh spinner before the first getData call. The view model's list LiveData fills the
 * adapter, and its handler LiveData drives the spinner and the empty state. The spinner also acts
 * as a busy flag: taps are ignored while it spins, and after the first pull, touches on the list
 * are swallowed too. A tapped entry is routed by its first file: mini and mini-book files are
 * refused to normal students, mini-books go to the view model, and everything else starts the P403
 * player.
 */
package com.briretix.student.lib.mine.teachershare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.briretix.yxt.base.ContentHandle;
import cn.briretix.yxt.base.DefalutHandle;
import cn.briretix.yxt.base.EmptyHandle;
import cn.briretix.yxt.base.ErrorHandle;
import cn.briretix.yxt.base.LoadingHandle;
import cn.briretix.yxt.base.NetWorkErrorHandle;
import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.p403.WebWrapperUtil;
import cn.briretix.yxt.commonui.dialog.SimplealertDialog;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.response.TeacherShareResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.ObjectUtils;

import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.List;

public class PadTeacherShareFragment extends BaseWebViewFragment {

    private RecyclerView recycleViewCollection;
    private TeacherShareAdapter adapter;
    public LinearLayoutManager layoutManager;
    Context mContext;
    StateLayout mSlLayout;
    private SwipeRefreshLayout refreshCollectionLayout;
    TeacherShareViewModel viewModel;
    /**
     * Created on the first refused tap and reused after that, so repeated taps never stack several
     * alerts.
     */
    private SimplealertDialog mSimplealertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pad_teachershare, container, false);
        mContext = getActivity();
        initViewModel();
        initView(root);
        initRecycleView();
        // The spinner is turned on before the request so that taps are blocked until an observer
        // turns it off again.
        refreshCollectionLayout.setRefreshing(true);
        getData();
        return root;
    }

    private void initViewModel() {
        viewModel = new TeacherShareViewModel();
        // LiveData delivers values only once the view lifecycle is started, so this callback can
        // safely use the adapter and views that are built after it is registered.
        viewModel.getList().observe(getViewLifecycleOwner(), worksResps -> {
                    refreshCollectionLayout.setRefreshing(false);
                    // An empty result keeps any rows already shown: if a refresh returns 0 items
                    // while 3 are displayed, the 3 stay and no empty view appears. The empty view
                    // appears only when the adapter is empty too.
                    if (worksResps.size() == 0) {
                        if (adapter.getData().size() == 0) {
                            mSlLayout.showEmpty(R.string.share_empty);
                            mSlLayout.getmEmptyView().setBackgroundColor(getResources().getColor(R.color.bdefault));
                        }
                    } else {
                        mSlLayout.showContent();
                        // The adapter's setData appends, so it must be cleared first or a refresh
                        // would duplicate every row.
                        adapter.clearData();
                        adapter.setData(worksResps);
                    }
                }
        );
        viewModel.getMErrorHandler().observe(getViewLifecycleOwner(), new Observer<DefalutHandle>() {
            @Override
            public void onChanged(DefalutHandle handle) {
                // The spinner is stopped for every handle type, and only LoadingHandle turns it
                // back on. Content, network-error and other error handles therefore just end the
                // spinner.
                refreshCollectionLayout.setRefreshing(false);
                if (handle instanceof LoadingHandle) {
                    refreshCollectionLayout.setRefreshing(true);
                } else if (handle instanceof EmptyHandle) {
                    mSlLayout.showEmpty(((EmptyHandle) handle).getMsg());
                    mSlLayout.getmEmptyView().setBackgroundColor(getResources().getColor(R.color.bdefault));
                } else if (handle instanceof ContentHandle || handle instanceof NetWorkErrorHandle) {
                } else if (handle instanceof ErrorHandle) {
                }
            }
        });
    }

    private void initView(View root) {
        recycleViewCollection = (RecyclerView) root.findViewById(R.id.recycleView_collection);
        // Stops one gesture from being split across several rows, so two items cannot be pressed
        // at the same time.
        recycleViewCollection.setMotionEventSplittingEnabled(false);
        refreshCollectionLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_collection);
        mSlLayout = root.findViewById(R.id.sl_error);
        mSlLayout.setEmptyImage(R.drawable.bg_empty_collect);
    }

    private void initRecycleView() {
        adapter = new TeacherShareAdapter(mContext);
        // i is the position captured when the row was bound. The adapter gives no click listener
        // to rows whose fileCommon is null or empty, so this callback only fires for rows that
        // have at least one file.
        adapter.setOnClickListener(i -> {
            if (refreshCollectionLayout.isRefreshing()) {
                return;
            }
            // The captured position can be out of date if the data was replaced after binding, so
            // an index past the end is ignored.
            if (i >= adapter.getData().size()) {
                return;
            }
            TeacherShareResp worksResp = adapter.getData().get(i);

            List<TeacherShareResp.FileCommon> list = new ArrayList<>();
            if (worksResp != null) {
                list.addAll(worksResp.fileCommon);
            }
            TeacherShareResp.FileCommon mainFile = null;
            if (!ObjectUtils.isEmpty(list)) {
                mainFile = list.get(0);
            }
            if (mainFile == null) {
                return;
            }
            // Computed from the first file only, and it decides the student check below.
            boolean isSupportTml = mainFile.isMini() || mainFile.isMiniBook();
            //普通学生端且是微课、微课书
            if (LoginRespUtil.getUser()!=null && LoginRespUtil.getUser().isNormalStudent()&&isSupportTml) {//普通学生
                if (mSimplealertDialog==null) {
                    mSimplealertDialog = new SimplealertDialog(getContext(),  R.string.dialog_default_title, R.string.tips_normal_stu_no_tlm, R.string.commonui_ok);
                }
                if (!mSimplealertDialog.isShowing()) {
                    mSimplealertDialog.show();
                }

                return;
            }
            // For accounts that pass the student check, a mini-book is handed to the view model,
            // which records progress before playback. It never reaches the P403 player.
            if (mainFile.isMiniBook()) {
                viewModel.setProgress(mainFile._id);
                viewModel.playMiniBook(getContext(), mainFile._id, mainFile.name);
                return;
            }
            // Every other file type opens the P403 player with the entry's ids and title. The
            // extra keys must match what that player reads.
            Intent intent = new Intent();
            intent.putExtra("P403_COMMON_FILE_ID", worksResp.fileId);
            intent.putExtra("home_work_id", worksResp.homeworkId);
            intent.putExtra("p403title", worksResp.title);
            intent.putExtra("p403type","1");
            intent.putExtra("zuo_yes_Id",worksResp.zuoyesId);
            // Only a first file of type 5 adds the homework_type flag.
            if(worksResp.fileCommon.get(0).type==5){
                intent.putExtra("homework_type",true);
            }
            WebWrapperUtil.startP403Player(mContext, intent);
        });

        // Wraps LinearLayoutManager so that an index error during layout does not crash the list.
        layoutManager = new SelfDefined_Manager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleViewCollection.setAdapter(adapter);
        recycleViewCollection.setLayoutManager(layoutManager);
        refreshCollectionLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The touch blocker is installed before the request starts, so the list cannot
                // scroll while this refresh runs.
                forbiddenScroll();
                getData();
            }
        });
        recycleViewCollection.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int totalItemCount = adapter.getItemCount();
                }
            }
        });
    }

    /**
     * Returns nothing. Results arrive later through the LiveData observers registered in
     * initViewModel.
     */
    private void getData() {
        viewModel.getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    private void forbiddenScroll() {
        // Each pull installs a new listener that replaces the previous one. It stays attached
        // after the refresh ends but then returns false, so touches pass through again.
        recycleViewCollection.setOnTouchListener((v, event) -> {
            //刷新时禁止滑动
            if (refreshCollectionLayout.isRefreshing()) {
                return true;
            }
            return false;
        });
    }

   class SelfDefined_Manager extends LinearLayoutManager {
        public SelfDefined_Manager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException thrown during a layout pass is printed and dropped, and
            // that pass ends early instead of crashing the app.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }


    }
}
