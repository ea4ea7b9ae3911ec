/*
 * Renders one group as a card with a colour swatch, name, member count, medal count, a horizontal
 * strip of members, and platform and writing toggles. bind stores the group and split flag and
 * redraws through updateView, which also reruns whenever the user-status stream emits while the
 * view is attached. The medal, platform and writing handlers first require the local user to be a
 * speaker, then send score, disable or enable requests for the bound group. None of these handlers
 * touches the UI, so the icons change only when a later status event redraws the card.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autodispose2.AutoDispose;
import autodispose2.android.ViewScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.Group;
import cn.briretix.data.User;
import cn.briretix.server.req.control.DisableRequest;
import cn.briretix.server.req.control.EnableRequest;
import cn.briretix.server.req.control.ScoreRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.group.GroupHelper;
import com.briretix.plasoliveclassandroidsdk.group.SimpleGroupMemberListAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class GroupView extends ConstraintLayout {
  View vGroupColor;
  TextView tvGroupName;
  TextView tvMemberCount;
  ImageView ivViewMembers;
  ImageView ivPlatform;
  ImageView ivWriting;
  TextView tvMedalCount;
  RecyclerView rvMembers;
  SimpleGroupMemberListAdapter adapter;

  /**
   * State read by updateView; until bind runs, group is null and updateView does nothing.
   */
  private boolean isSplit;
  private Group group;

  public GroupView(@NonNull Context context) {
    this(context, null);
  }

  public GroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Inflates layout_group into this layout and wires the handlers and a horizontal member list.
   * When the environment turns stars off, the medal counter is removed entirely, though updateView
   * still sets its text.
   */
  public GroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    View view = inflate(context, R.layout.layout_group, this);
    vGroupColor = view.findViewById(R.id.vGroupColor);
    tvGroupName = view.findViewById(R.id.tvGroupName);
    tvMemberCount = view.findViewById(R.id.tvMemberCount);
    ivViewMembers = view.findViewById(R.id.ivViewMembers);
    ivPlatform = view.findViewById(R.id.ivPlatform);
    ivWriting = view.findViewById(R.id.ivWriting);
    tvMedalCount = view.findViewById(R.id.tvMedalCount);
    rvMembers = view.findViewById(R.id.rvMembers);

    tvMedalCount.setOnClickListener((v) -> onMedalClick());
    ivPlatform.setOnClickListener((v) -> onPlatformClick());
    ivWriting.setOnClickListener((v) -> onWritingClick());
    ivViewMembers.setOnClickListener((v) -> onViewMembers());

    rvMembers.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    adapter = new SimpleGroupMemberListAdapter();
    rvMembers.setAdapter(adapter);

    if (!Globals.INSTANCE.getEnvFactory().isShowStar()){
      tvMedalCount.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Each attach opens a fresh subscription that AutoDispose ends on detach, so a detached view
    // is never redrawn. The emitted user is ignored and the whole card is rebuilt from the bound
    // group.
    SubjectManager.getInstance().subjectUserStatus()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .to(AutoDispose.autoDisposable(ViewScopeProvider.from(this)))
        .subscribe((user) -> {
          updateView();
        });
  }

  /**
   * Redraws at once, so it belongs on the main thread. Calling it again rebinds, because the
   * status subscription always reads the current fields.
   */
  public void bind(Group group, boolean isSplit) {
    this.group = group;
    this.isSplit = isSplit;
    updateView();
  }

  private void updateView() {
    if (group != null) {
      // Split mode shows only the view-members icon. Outside split mode, writing visibility is
      // decided further down from canVideo.
      if (isSplit) {
        ivViewMembers.setVisibility(View.VISIBLE);
        ivPlatform.setVisibility(View.GONE);
        ivWriting.setVisibility(View.GONE);
      } else {
        ivViewMembers.setVisibility(View.GONE);
        ivPlatform.setVisibility(View.VISIBLE);
      }

      // parseColor throws IllegalArgumentException when the group's colour string is not a
      // recognised format.
      vGroupColor.setBackgroundColor(Color.parseColor(group.getColor()));
      tvGroupName.setText(group.getGroupName());
      tvMemberCount.setText(group.getMemberCount());
      tvMedalCount.setText(String.valueOf(group.getMedalCount()));

      adapter.submitList(group.getList());

      // Any of the low three status bits puts the group on the platform; bit 2 also marks it as writing
      boolean canVideo = false;
      boolean canDraw = false;
      // Example: statuses 4 then 1 give 4&2=0 but 4&7=4, so only canVideo is set. A member with
      // status 6 gives 6&2=2, which sets both flags and stops the scan. An empty list leaves both
      // flags false.
      for (User u : group.getList()) {
        if ((u.getStatus() & 2) != 0) {
          canVideo = true;
          canDraw = true;
          break;
        }
        if ((u.getStatus() & 7) != 0) {
          canVideo = true;
        }
      }

      ivPlatform.setSelected(canVideo);
      // In split mode the writing icon stays GONE, though its selected state is still updated.
      if (!isSplit) {
        if (canVideo) {
          ivWriting.setVisibility(View.VISIBLE);
        } else {
          ivWriting.setVisibility(View.GONE);
        }
      }
      ivWriting.setSelected(canDraw);
    }
  }

  /**
   * Does nothing unless the caller is a speaker and at least one group member is online.
   */
  void onMedalClick() {
    if (!hasPermission()) return;
    if (group != null && group.hasOnlineUser()) {
      new ScoreRequest(2, group).send();
    }
  }

  void onPlatformClick() {
    if (!hasPermission()) return;
    if (group != null) {
      // The selected state mirrors canVideo from the last redraw, so it tells whether the group is
      // currently on the platform.
      if (ivPlatform.isSelected()) {
        DisableRequest request = new DisableRequest(group.getGroupId(), 2);
        // In audio mode, video is left out of both the disable and the enable request.
        if (Globals.INSTANCE.isAudio()) {
          request.setAudioDisable().setDrawDisable();
        } else {
          request.setAudioDisable().setVideoDisable().setDrawDisable();
        }
        request.send();
      } else {
        // The disable for all users goes out before the enable for this group, so the group's
        // grant is the later of the two requests.
        new DisableRequest()
            .disableAllUser()
            .send();
        EnableRequest request = new EnableRequest(group.getGroupId(), 2);
        if (Globals.INSTANCE.isAudio()) {
          request.setAudioEnable().setDrawEnable();
        } else {
          request.setAudioEnable().setVideoEnable().setDrawEnable();
        }
        request.send();
      }
    }
  }

  /**
   * Branches on the writing icon's selection. When the group is writing, only drawing is revoked;
   * otherwise drawing is granted, and all users are disabled first unless the group is on the platform.
   */
  void onWritingClick() {
    if (!hasPermission()) return;
    if (group != null) {
      if (ivWriting.isSelected()) {
        DisableRequest request = new DisableRequest(group.getGroupId(), 2);
        request.setDrawDisable();
        request.send();
        request.send();
      } else {
        if (!ivPlatform.isSelected()) {
          new DisableRequest()
              .disableAllUser()
              .send();
        }
        EnableRequest request = new EnableRequest(group.getGroupId(), 2);
        request.setDrawEnable();
        request.send();
      }
    }
  }

  /**
   * Needs no speaker check and does nothing before bind.
   */
  void onViewMembers() {
    if (group != null) {
      GroupHelper.getInstance().navigateToGroupMembers(group);
    }
  }

  /**
   * getMe can return null when no local user is known yet, and that denies every control action.
   */
  private boolean hasPermission() {
    User me = DataManager.getInstance().getMe();
    return me != null && me.isSpeaker();
  }
}
