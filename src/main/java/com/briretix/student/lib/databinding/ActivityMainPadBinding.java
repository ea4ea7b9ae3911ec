/*
 * Typed references for the activity_main_pad layout, whose RelativeLayout root holds these
 * children: an account tip bar with its text and close icon, a check row, frame containers for
 * main content and navigation, an addView container and a shadow placeholder. bind checks all ten
 * children in a fixed order and returns a binding only when every one exists. Otherwise it throws
 * a NullPointerException naming the first absent ID.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ActivityMainPadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout accountTipBar;

  @NonNull
  public final TextView accountTipText;

  @NonNull
  public final RelativeLayout addView;

  @NonNull
  public final TextView checkTv;

  @NonNull
  public final ImageView closeBar;

  @NonNull
  public final FrameLayout flMain;

  @NonNull
  public final FrameLayout flNavigation;

  /**
   * This is a separate child FrameLayout with the ID main, not the root view returned by getRoot.
   */
  @NonNull
  public final FrameLayout main;

  @NonNull
  public final RelativeLayout rlCheck;

  /**
   * Typed only as View, so any view class in the layout satisfies it.
   */
  @NonNull
  public final View vplaceHolderShadow;

  private ActivityMainPadBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountTipBar, @NonNull TextView accountTipText,
      @NonNull RelativeLayout addView, @NonNull TextView checkTv, @NonNull ImageView closeBar,
      @NonNull FrameLayout flMain, @NonNull FrameLayout flNavigation, @NonNull FrameLayout main,
      @NonNull RelativeLayout rlCheck, @NonNull View vplaceHolderShadow) {
    this.rootView = rootView;
    this.accountTipBar = accountTipBar;
    this.accountTipText = accountTipText;
    this.addView = addView;
    this.checkTv = checkTv;
    this.closeBar = closeBar;
    this.flMain = flMain;
    this.flNavigation = flNavigation;
    this.main = main;
    this.rlCheck = rlCheck;
    this.vplaceHolderShadow = vplaceHolderShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainPadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the parent's layout params still apply; attaching happens
    // manually afterward and then requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_main_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainPadBinding bind(@NonNull View rootView) {
    // Each lookup first stores its ID here, so the code after the labeled block knows which view
    // was absent.
    int id;
    missingId: {
      // Lookups run in this order. If several views are missing, the exception names whichever
      // comes first; for example, with both close_bar and main absent it reports close_bar.
      id = R.id.account_tip_bar;
      RelativeLayout accountTipBar = ViewBindings.findChildViewById(rootView, id);
      if (accountTipBar == null) {
        break missingId;
      }

      id = R.id.account_tip_text;
      TextView accountTipText = ViewBindings.findChildViewById(rootView, id);
      if (accountTipText == null) {
        break missingId;
      }

      id = R.id.addView;
      RelativeLayout addView = ViewBindings.findChildViewById(rootView, id);
      if (addView == null) {
        break missingId;
      }

      id = R.id.check_tv;
      TextView checkTv = ViewBindings.findChildViewById(rootView, id);
      if (checkTv == null) {
        break missingId;
      }

      id = R.id.close_bar;
      ImageView closeBar = ViewBindings.findChildViewById(rootView, id);
      if (closeBar == null) {
        break missingId;
      }

      id = R.id.fl_main;
      FrameLayout flMain = ViewBindings.findChildViewById(rootView, id);
      if (flMain == null) {
        break missingId;
      }

      id = R.id.fl_navigation;
      FrameLayout flNavigation = ViewBindings.findChildViewById(rootView, id);
      if (flNavigation == null) {
        break missingId;
      }

      id = R.id.main;
      FrameLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.rl_check;
      RelativeLayout rlCheck = ViewBindings.findChildViewById(rootView, id);
      if (rlCheck == null) {
        break missingId;
      }

      id = R.id.vplaceHolderShadow;
      View vplaceHolderShadow = ViewBindings.findChildViewById(rootView, id);
      if (vplaceHolderShadow == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException instead of the missing-ID error.
      return new ActivityMainPadBinding((RelativeLayout) rootView, accountTipBar, accountTipText,
          addView, checkTv, closeBar, flMain, flNavigation, main, rlCheck, vplaceHolderShadow);
    }
    // The resource name has the "package:type/entry" form, such as one ending in ":id/rl_check",
    // and is appended to the fixed message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
