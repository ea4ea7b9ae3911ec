/*
 * Shows one teaching group's name, remarks, teacher count and leader, with its teachers in a
 * four-column grid. The group arrives as a serialized TeacherGroupResp under the argument key
 * "teacherGroupResp". onCreateView reads it before initView, so the header and the request can
 * both use it. initView builds the adapter and fills the header, then getData fetches the group's
 * teachers off the main thread and delivers them back on it to update the grid and labels. Closing
 * the screen is left to whoever registers a GroupBack through setGroupBack.
 */
package com.briretix.student.lib.mine.jiaoyan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.response.TeacherGroupResp;
import cn.briretix.yxt.http.api.response.TeacherInfo;
import cn.briretix.yxt.http.bean.clazz.GetTeacherByGroupIdReq;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class TeacherGroupDetailFragment extends BaseWebViewFragment {
    private static final String TAG = "TeacherGroupDetailFragment";

    private RelativeLayout rlBack;
    private TextView tvGroupName;
    private TextView tvDetail;
    private TextView tvLeaderName;
    private TextView tvCount;
    private RecyclerView recyclerView;

    private TeacherGroupDetailAdapter adapter;

    /**
     * Stays null until setGroupBack is called, and in that case the back button does nothing.
     */
    private GroupBack groupBack;

    private TeacherGroupResp teacherGroupResp;

    private Disposable disposable;

    public TeacherGroupDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        YXTLog.d(TAG, "onCreateView: before SPhoneLiveClassFragment");
        View rootView = inflater.inflate(R.layout.fragment_teachergroup_detail, container, false);
        mContext = getActivity();
        // Arguments must be set before the fragment is shown. If the key has no entry, the group
        // stays null and initView skips both the header and the request.
        teacherGroupResp = (TeacherGroupResp) getArguments().getSerializable("teacherGroupResp");
        initView(rootView);
        return rootView;
    }


    private void initView(View view) {
        rlBack = view.findViewById(R.id.rlBack);

        rlBack.setOnClickListener((v) -> {
            if (groupBack != null) {
                groupBack.back();
            }
        });

        tvGroupName = view.findViewById(R.id.tvGroupName);
        tvDetail = view.findViewById(R.id.tvDetail);
        tvLeaderName = view.findViewById(R.id.tvLeaderName);
        tvCount = view.findViewById(R.id.tvCount);
        recyclerView = view.findViewById(R.id.recyclerView);

        // The adapter is attached before any data arrives, so onNext only needs to call
        // updateData.
        adapter = new TeacherGroupDetailAdapter(mContext);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        // The header is filled and the teachers are requested only when a group was passed in;
        // otherwise the labels and the grid stay empty.
        if (teacherGroupResp != null) {
            tvGroupName.setText(teacherGroupResp.getGroupName());
            tvDetail.setText(teacherGroupResp.getRemarks());
            getData(teacherGroupResp.getGroupId());
        }
    }

    private void getData(long groupId) {
        // The request runs on the IO scheduler and its results are observed on the main thread,
        // because onNext writes to views.
        RetrofitHelper.getService().getTeachers(new GetTeacherByGroupIdReq(groupId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TeacherInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(List<TeacherInfo> teacherInfos) {
                        // An empty response leaves the grid, the count and the leader label as
                        // they were.
                        if (teacherInfos.size() != 0) {
                            adapter.updateData(teacherInfos);
                            // The count format string is filled with the list size, so a list of 5
                            // teachers formats the string with 5.
                            tvCount.setText(String.format(mContext.getString(R.string.group_teacher_count), teacherInfos.size()));

                            // show the name of the first leader found in the list
                            for (TeacherInfo item : teacherInfos) {
                                // Only the first entry of getLeaderIds is used; it is unboxed,
                                // then compared with each teacher's id. The leader label is set
                                // only when a match is found.
                                if (!teacherGroupResp.getLeaderIds().isEmpty()
                                        && item.id == teacherGroupResp.getLeaderIds().get(0).intValue()) {
                                    tvLeaderName.setText(String.format(mContext.getString(R.string.group_leader), item.name));
                                    break;
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onDestroyView() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Register the callback before the user can tap back, since it decides how this fragment is
     * removed.
     */
    public void setGroupBack(GroupBack back){
        groupBack = back;
    }

    public interface GroupBack {
        void back();
    }
}
