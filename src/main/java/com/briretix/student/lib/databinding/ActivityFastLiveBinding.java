/*
 * Ties the views of the activity_fast_live layout to typed fields: inflate expands the layout and
 * hands its root to bind, which looks up each required view by id and builds the binding, or
 * throws naming the first id not found. The fields are final and set once in the private
 * constructor, which only bind calls after all lookups succeed, so a finished binding holds all
 * eight views. Callers use inflate, or bind on a view already inflated from this layout.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;
import com.briretix.student.lib.liveclass.fastlive.view.FastLivePagesView;
import com.briretix.student.lib.liveclass.fastlive.view.player.PlayerView;
import com.briretix.student.lib.view.CustomMaskSlidingView;

/** Binding of layout activity_fast_live (written by hand like the generated ones). */
public final class ActivityFastLiveBinding implements ViewBinding {
  /**
   * The layout's root, cast to ConstraintLayout in bind; a root of another type fails there with a
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerChat;

  @NonNull
  public final FrameLayout containerPlayer;

  @NonNull
  public final CustomMaskSlidingView customMaskSlidingView;

  @NonNull
  public final FastLivePagesView fvPages;

  @NonNull
  public final ImageView ivBlurBg;

  @NonNull
  public final ImageView ivChatHandle;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final View viewStatusBar;

  /**
   * Private, so bind is the only way in, which is what keeps every field non-null.
   */
  private ActivityFastLiveBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout containerChat, @NonNull FrameLayout containerPlayer, @NonNull CustomMaskSlidingView customMaskSlidingView, @NonNull FastLivePagesView fvPages, @NonNull ImageView ivBlurBg, @NonNull ImageView ivChatHandle, @NonNull PlayerView playerView, @NonNull View viewStatusBar) {
    this.rootView = rootView;
    this.containerChat = containerChat;
    this.containerPlayer = containerPlayer;
    this.customMaskSlidingView = customMaskSlidingView;
    this.fvPages = fvPages;
    this.ivBlurBg = ivBlurBg;
    this.ivChatHandle = ivChatHandle;
    this.playerView = playerView;
    this.viewStatusBar = viewStatusBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFastLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so nothing is attached and the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFastLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater, so it returns the layout's own root rather than the parent,
    // which bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_fast_live, parent, false);
    // With attachToParent true the parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFastLiveBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was missing.
    int id;
    // Labeled block: any missing view breaks out to the throw below and skips the constructor;
    // reaching the return means every lookup found its view.
    missingId: {
      id = R.id.container_chat;
      // Searches below rootView, not rootView itself, so an id set on the root would not be found.
      FrameLayout containerChat = ViewBindings.findChildViewById(rootView, id);
      if (containerChat == null) {
        break missingId;
      }

      id = R.id.container_player;
      FrameLayout containerPlayer = ViewBindings.findChildViewById(rootView, id);
      if (containerPlayer == null) {
        break missingId;
      }

      id = R.id.custom_mask_sliding_view;
      CustomMaskSlidingView customMaskSlidingView = ViewBindings.findChildViewById(rootView, id);
      if (customMaskSlidingView == null) {
        break missingId;
      }

      id = R.id.fv_pages;
      FastLivePagesView fvPages = ViewBindings.findChildViewById(rootView, id);
      if (fvPages == null) {
        break missingId;
      }

      id = R.id.iv_blur_bg;
      ImageView ivBlurBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBlurBg == null) {
        break missingId;
      }

      id = R.id.iv_chat_handle;
      ImageView ivChatHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivChatHandle == null) {
        break missingId;
      }

      id = R.id.player_view;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.view_status_bar;
      // Typed as plain View, so a view of any class with this id passes.
      View viewStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (viewStatusBar == null) {
        break missingId;
      }

      return new ActivityFastLiveBinding((ConstraintLayout) rootView, containerChat, containerPlayer, customMaskSlidingView, fvPages, ivBlurBg, ivChatHandle, playerView, viewStatusBar);
    }
    // Turns the int id into its resource name, e.g. ending in id/player_view, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as a NullPointerException; a layout lacking any of these ids fails on every bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
