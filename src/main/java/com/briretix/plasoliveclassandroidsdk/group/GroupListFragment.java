/*
 * Shows the current groups and their members. Teachers also get a top bar to open group settings,
 * dismiss all groups, or switch to the all-member view. The view is inflated fresh each time and
 * initView attaches a new GroupListAdapter. onActivityCreated subscribes to the group-info, score
 * and red-packet streams, then applies the current group setting once so the screen is filled
 * before any event arrives. Dismissing sends a NewGroupRequest and also writes
 * DISMISSED_GROUP_SETTING into DataManager.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import cn.briretix.server.req.control.NewGroupRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.view.GroupingOperationDialog;
import com.briretix.plasoliveclassandroidsdk.view.v2.GroupOperationDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/*
    分组后 右上角显示 查看全部
          下方显示分组详情
 */
public class GroupListFragment extends Fragment {
    public static final String TAG = "GroupListFragment";

    View topBar;           // 右侧顶部工具
    TextView tvGroupSetting;    // 分组设置 右上角按钮
    TextView tvDismissGroup;    // 解散分组 右上角按钮
    ImageView ivType;        // 切换展示
    RecyclerView rvGroupMemberList;

    /**
     * Read from the "isPad" argument in onCreate. It chooses a vertical list (true) or a
     * two-column grid (false).
     */
    boolean isPad;

    /**
     * A new adapter is created for every view and is filled only through updateGroupSetting.
     */
    GroupListAdapter adapter;

    public static GroupListFragment newInstance(boolean isPad) {
        GroupListFragment group = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPad", isPad);
        group.setArguments(bundle);;
        return group;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isPad = getArguments().getBoolean("isPad");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_list, container, false);
        topBar = view.findViewById(R.id.topBar);
        ivType = view.findViewById(R.id.ivType);
        tvGroupSetting = view.findViewById(R.id.tvGroupSetting);
        tvDismissGroup = view.findViewById(R.id.tvDismissGroup);
        rvGroupMemberList = view.findViewById(R.id.rvGroupMemberList);

        if (ivType != null) {
            ivType.setOnClickListener(v -> onTypeClick());
        }
        if (tvGroupSetting != null) {
            tvGroupSetting.setOnClickListener(v -> onGroupSettingClick());
        }
        if (tvDismissGroup != null) {
            tvDismissGroup.setOnClickListener(v -> onDismissGroupClick());
        }

        initView();

        return view;
    }

    private void initView() {
        // pad 版采用列表形式
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        rvGroupMemberList.setLayoutManager(layoutManager);
        adapter = new GroupListAdapter();
        rvGroupMemberList.setAdapter(adapter);

        // Listeners, and a missing current user, never see the top bar.
        topBar.setVisibility(isListener()?View.GONE:View.VISIBLE);

    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        if (isPad) {
            return new LinearLayoutManager(getContext());
        }
        return new GridLayoutManager(getContext(), 2);
    }

    private boolean isListener() {
        User me = DataManager.getInstance().getMe();
        return me == null || me.isListener();
    }

    /**
     * Returns true when there is no current user. updateGroupSettingBar only calls it after
     * isListener has ruled that case out.
     */
    private boolean isAssistant() {
        User me = DataManager.getInstance().getMe();
        return me == null || me.isAssistant();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // subscribe group info  监听分组设置变更
        SubjectManager.getInstance().subjectGroupInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(setting -> {
                    // Both the setting bar and the list are updated from the latest DataManager
                    // setting, not from the emitted value.
                    updateGroupSettingBar();
                    updateGroupList();
                });

        SubjectManager.getInstance().subjectScoreInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(o -> {
                    // Score changes only redraw rows; the group data itself is not reloaded.
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });

        SubjectManager.getInstance().subjectRedpacketAllScore()
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(getViewLifecycleOwner())))
                .subscribe(o -> {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });

        // Applies the current state once, because the subscriptions above only react to later
        // changes.
        updateGroupSettingBar();
        updateGroupList();
    }

    private void updateGroupList() {
        GroupSetting setting = DataManager.getInstance().getGroupSetting();
        // With no groups or a null setting, the adapter keeps whatever it showed before; nothing
        // is cleared here.
        if (setting != null && setting.hasGroup()) {
            adapter.updateGroupSetting(setting);
        }
    }

    private void updateGroupSettingBar() {
        GroupSetting setting = DataManager.getInstance().getGroupSetting();
        // The bar changes only when groups exist. tvDismissGroup is only ever hidden here, so
        // otherwise it keeps its layout visibility.
        if (!isListener() && setting != null && setting.hasGroup()) { // 老师 顶部的工具栏 tips
            if(setting.isSplit()) {
                tvGroupSetting.setVisibility(View.GONE);   // 是一分组不再显示分组设置
            } else {
                tvGroupSetting.setVisibility(View.VISIBLE);  // 有分组且不是一分组 显示分组设置
            }

            // This check runs after the split check, so for an assistant it overrides that result
            // and hides both buttons.
            if(isAssistant()) {   // 分组设置不显示 助教去掉解除分组按钮
                tvGroupSetting.setVisibility(View.GONE);
                tvDismissGroup.setVisibility(View.GONE);
            }
        }
    }

    void onTypeClick() {
        GroupHelper.getInstance().navigateToAllGroupMember();
    }

    void onGroupSettingClick() {
        GroupSetting setting = DataManager.getInstance().getGroupSetting();
        if (setting != null && setting.hasGroup()) {
            List<Group> dataGroups = setting.getGroups();
            // The dialog gets the current group count and the groups themselves. For example,
            // three groups give a count of 3 and the same three-item list.
            GroupingOperationDialog dialog = new GroupingOperationDialog(dataGroups.size(), dataGroups);
            dialog.show(getChildFragmentManager(), "GroupingOperationDialog");
        }
    }

    void onDismissGroupClick() {
        GroupOperationDialog dialog = new GroupOperationDialog(this.getContext());
        dialog.setContent(R.string.dissolve_group_tip, R.string.dissolve_group_content);
        dialog.setOkContent(R.string.dissolve);
        dialog.setClickOKButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is closed first, then the dismissal is sent.
                dialog.dismiss();
                dismissGroup();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 解除分组
    private void dismissGroup() {
        // Sends the dismissal and at once sets DataManager to the dismissed setting, without
        // waiting on any reply.
        new NewGroupRequest(null, 0).send();
        DataManager.getInstance().updateGroupSetting(GroupSetting.DISMISSED_GROUP_SETTING);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

}
