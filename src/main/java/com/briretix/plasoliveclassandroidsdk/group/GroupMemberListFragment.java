/*
 * Shows the members of one group as a list, taking the group id from the fragment arguments.
 * onCreate reads the pad flag so that onCreateView can choose the layout manager.
 * onActivityCreated reads the group id, subscribes to the user, group and score streams, and then
 * calls updateUI. updateUI looks the group up in DataManager's GroupSetting and hands its member
 * list to the adapter. The stream callbacks only redraw the rows the adapter already holds; the
 * member list itself is submitted only in updateUI, and the back button returns to the group
 * overview through GroupHelper.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.Group;
import cn.briretix.data.GroupSetting;
import cn.briretix.data.User;

import com.briretix.plasoliveclassandroidsdk.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class GroupMemberListFragment extends Fragment {


    public static final String TAG = "GroupMemberListFragment";

    View topBar;

    TextView tvBack;

    TextView tvGroupName;

    RecyclerView rvGroupMemberList;

    UserListAdapter adapter;
    private boolean isPad;

    String groupId;

    /**
     * A null group stores no groupId key, so groupId is later read back as null; isPad is always
     * stored.
     */
    public static GroupMemberListFragment newInstance(Group group,boolean isPad) {
        GroupMemberListFragment fragment = new GroupMemberListFragment();
        Bundle args = new Bundle();
        if (group != null) {
            args.putString("groupId", group.getGroupId());
        }
        args.putBoolean("isPad",isPad);
        fragment.setArguments(args);
        return fragment;
    }

    public GroupMemberListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView, because getLayoutManager depends on it; without
        // arguments it stays false and the phone grid is used.
        if (getArguments() != null) {
            isPad = getArguments().getBoolean("isPad");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_member_list, container, false);
        topBar = view.findViewById(R.id.topBar);
        tvBack = view.findViewById(R.id.tvBack);
        tvGroupName = view.findViewById(R.id.tvGroupName);
        rvGroupMemberList = view.findViewById(R.id.rvGroupMemberList);

        // The back view is looked up defensively; if the layout has none, no back navigation is
        // wired.
        if (tvBack != null) {
            tvBack.setOnClickListener((view1) -> onBackClick());
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        rvGroupMemberList.setLayoutManager(layoutManager);
        adapter = UserListAdapter.get();
        rvGroupMemberList.setAdapter(adapter);
        return view;
    }

    /**
     * A pad gets a single vertical column and a phone a two-column grid; protected so a subclass
     * can pick another layout.
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        RecyclerView.LayoutManager layoutManager;
        if (isPad) {
            layoutManager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        } else {
            layoutManager = new GridLayoutManager(getContext(),2);
        }
        return layoutManager;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // groupId is set here, after the views and adapter exist, and must be set before the
        // updateUI call at the end of this method.
        Bundle bundle = getArguments();
        if (bundle != null) {
             groupId = bundle.getString("groupId");
        }

        // AutoDispose ties each subscription to this fragment's lifecycle, so the callbacks end
        // with it rather than outliving it.
        SubjectManager.getInstance()
                .subjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(users -> {
                    adapter.notifyDataSetChanged();
                });
        SubjectManager.getInstance()
                .subjectGroupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(groupSetting -> {
                    adapter.notifyDataSetChanged();
                });
        // Score changes redraw every row so the values they show stay current; this stream is
        // observed on the main thread like the others.
        SubjectManager.getInstance()
                .subjectRedpacketAllScore()
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(o -> {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
        updateUI();
    }

    private void updateUI() {
        // Without a GroupSetting the method does nothing, leaving the top bar and the list as they
        // are.
        GroupSetting groupSetting = DataManager.getInstance().getGroupSetting();
        if (groupSetting != null) {
            User me = DataManager.getInstance().getMe();
            // A listener, or a missing current user, in a split session gets the list without the
            // top bar; any other user, or an unsplit session, sees it.
            if ((me == null || me.isListener()) && groupSetting.isSplit()) {
                topBar.setVisibility(View.GONE);
            } else {
                topBar.setVisibility(View.VISIBLE);
            }

            // If no group matches groupId, no list is submitted.
            Group group = groupSetting.findGroupById(groupId);
            if (group != null) {
                adapter.submitList(group.getList());
            }
        }
    }

    void onBackClick() {
        GroupHelper.getInstance().navigateToGroups();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
