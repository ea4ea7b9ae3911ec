/*
 * Variant of the all-member list used once the class has groups. It adds the ivType entry that
 * jumps to the group view, keeps the start-grouping button hidden, and hides the whole-class
 * disable icons when the group setting is split. It relies on the parent's cached view and
 * package-visible fields, so every override calls super first and then adjusts the widgets the
 * parent found.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briretix.bridge.DataManager;
import cn.briretix.data.GroupSetting;

import com.briretix.plasoliveclassandroidsdk.R;

/*
    分组后 右上角显示 分组入口按钮
 */
public class AllGroupMemberListFragment extends AllMemberListFragment {
    public static final String TAG = "AllListenerListFragment";

    ImageView ivType;        // 查看分组

    /**
     * Uses the same "isPad" key that the inherited onCreate reads, so the parent still chooses
     * between a list and a grid for this variant.
     */
    public static AllGroupMemberListFragment newInstance(boolean isPad) {
        AllGroupMemberListFragment groups = new AllGroupMemberListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPad", isPad);
        groups.setArguments(bundle);
        return groups;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The parent may return the same cached view on recreation, so this lookup runs again on
        // that view. setOnClickListener replaces the old handler instead of adding a second one.
        ivType = view.findViewById(R.id.ivType);
        if(ivType != null) {
            ivType.setOnClickListener(v -> onTypeClick());
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ivType.setVisibility(View.VISIBLE);

        //隐藏不需要的图标按钮
        GroupSetting groupSetting = DataManager.getInstance().getGroupSetting();
        // When the setting is split, all four whole-class icons are hidden. Otherwise they are
        // made visible again, because the cached view may still carry GONE from an earlier split
        // state. Both branches override the video-class check that the parent's initView made for
        // ivVideo.
        if(groupSetting != null && groupSetting.isSplit()) {
            ivPlatform.setVisibility(View.GONE);   // 全员禁止音频、书写和视频
            ivWriting.setVisibility(View.GONE);    // 全员禁止书写
            ivVideo.setVisibility(View.GONE);    // 全员禁止视频
            ivAudio.setVisibility(View.GONE);    // 全员禁言
        } else {
            ivPlatform.setVisibility(View.VISIBLE);   // 全员禁止音频、书写和视频
            ivWriting.setVisibility(View.VISIBLE);    // 全员禁止书写
            ivVideo.setVisibility(View.VISIBLE);    // 全员禁止视频
            ivAudio.setVisibility(View.VISIBLE);    // 全员禁言
        }
    }

    /**
     * Overrides the parent's rule, so every call hides the start-grouping button, including the
     * calls made from the parent's user-list subscription.
     */
    @Override
    protected void updateGroupButtonVisibility() {
        tvGroupBtn.setVisibility(View.GONE);
    }

    void onTypeClick() {
        GroupHelper.getInstance().navigateToGroups();
    }

}
