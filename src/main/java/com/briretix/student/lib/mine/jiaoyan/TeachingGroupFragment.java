/*
 * Lists the user's teaching groups in a two-column grid, with pull-to-refresh and an empty state,
 * and opens a TeacherGroupDetailFragment when a group is tapped. onCreateView builds the views and
 * starts the first load. Each refresh reruns the same getTeacherGroup request, and its results are
 * observed on the main thread to fill the adapter or show the empty message. The detail fragment
 * is added through the parent fragment manager and removed again through its GroupBack callback.
 */
package com.briretix.student.lib.mine.jiaoyan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.view.state.StateLayout;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.response.TeacherGroupResp;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class TeachingGroupFragment extends BaseWebViewFragment {
    private static final String TAG = "TeachingGroupFragment";

    private SwipeRefreshLayout swipeRefreshLayout;
    private StateLayout stateLayout;
    private RecyclerView recyclerView;

    private TeachingGroupAdapter adapter;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the detail screen added most recently, so that opening another group can remove it
     * first.
     */
    private TeacherGroupDetailFragment teacherGroupDetailFragment;


    public TeachingGroupFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        YXTLog.d(TAG, "onCreateView: before SPhoneLiveClassFragment");
        View rootView = inflater.inflate(R.layout.fragment_my_teachinggroup, container, false);
        mContext = getActivity();
        initView(rootView);
        // Runs after initView because the response handlers use swipeRefreshLayout, stateLayout
        // and adapter.
        getData();
        return rootView;
    }


    private void initView(View view) {
        swipeRefreshLayout = view.findViewById(R.id.refresh_history_layout);
        // A pull reissues the full request, and the spinner is stopped again in onNext, onError or
        // onComplete.
        swipeRefreshLayout.setOnRefreshListener(() -> getData());

        stateLayout = view.findViewById(R.id.stateLayout);

        recyclerView = view.findViewById(R.id.rvGroup);
        adapter = new TeachingGroupAdapter(mContext, (resp) -> {
            // Removing the earlier detail screen first keeps at most one of them in the container
            // at a time.
            if (teacherGroupDetailFragment != null) {
                getParentFragmentManager().beginTransaction().remove(teacherGroupDetailFragment).commitAllowingStateLoss();
            }

            teacherGroupDetailFragment = new TeacherGroupDetailFragment();
            teacherGroupDetailFragment.setGroupBack(() -> {
                // Back on the detail screen removes it from the parent's manager. The field still
                // holds the reference, so the next tap removes it again before adding a new one.
                getParentFragmentManager().beginTransaction().remove(teacherGroupDetailFragment).commitAllowingStateLoss();
            });
            Bundle bundle = new Bundle();
            // The key matches the one TeacherGroupDetailFragment reads in onCreateView.
            bundle.putSerializable("teacherGroupResp", resp);
            teacherGroupDetailFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction go through even after the activity's
            // state has been saved.
            getParentFragmentManager().beginTransaction().add(R.id.rl_teachinggroup_container, teacherGroupDetailFragment)
                    .commitAllowingStateLoss();
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    private void getData() {
        RetrofitHelper.getService().getTeacherGroup()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TeacherGroupResp>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<TeacherGroupResp> teacherGroupResps) {
                        // The spinner is stopped before the size check, so it ends whether the
                        // list is empty or not.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // An empty response shows the empty message without clearing the list the
                        // adapter already holds.
                        if (teacherGroupResps.size() != 0) {
                            adapter.updateData(teacherGroupResps);
                            stateLayout.showContent();
                        } else {
                            stateLayout.showEmpty(R.string.teachinggroup_empty);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only stops the spinner; the grid and the state layout keep what
                        // they showed before.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }


}
