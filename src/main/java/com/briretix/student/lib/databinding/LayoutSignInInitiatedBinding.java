/*
 * Wraps the sign-in layout so callers get typed, non-null references to its eight child views
 * instead of looking each one up. Both inflate methods end in bind, and bind can also be called
 * directly on a view tree the caller already holds. bind resolves every required child in a fixed
 * order and either builds the binding from all of them or throws on the first one absent, so a
 * partial binding is never returned. The root is cast to LinearLayout, so the layout's top view
 * must be one.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.fastlive.view.CircularProgressBar;

import com.lihang.ShadowLayout;
import com.briretix.student.lib.R;

public final class LayoutSignInInitiatedBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which narrows the ViewBinding return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView initiatedSubmit;

  @NonNull
  public final TextView initiatedTitle;

  @NonNull
  public final CheckBox offlineSwitch;

  @NonNull
  public final TextView offlineTips;

  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final TextView signInCurrentUserName;

  @NonNull
  public final TextView signInPreviousUserName;

  @NonNull
  public final ShadowLayout submitShadow;

  private LayoutSignInInitiatedBinding(@NonNull LinearLayout rootView,
      @NonNull TextView initiatedSubmit, @NonNull TextView initiatedTitle,
      @NonNull CheckBox offlineSwitch, @NonNull TextView offlineTips,
      @NonNull CircularProgressBar progressBar, @NonNull TextView signInCurrentUserName,
      @NonNull TextView signInPreviousUserName, @NonNull ShadowLayout submitShadow) {
    this.rootView = rootView;
    this.initiatedSubmit = initiatedSubmit;
    this.initiatedTitle = initiatedTitle;
    this.offlineSwitch = offlineSwitch;
    this.offlineTips = offlineTips;
    this.progressBar = progressBar;
    this.signInCurrentUserName = signInCurrentUserName;
    this.signInPreviousUserName = signInPreviousUserName;
    this.submitShadow = submitShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSignInInitiatedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container and stays detached; the
    // caller must add it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSignInInitiatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching, so it returns the inflated root itself rather
    // than the parent; a non-null parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.layout_sign_in_initiated, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSignInInitiatedBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.initiated_submit;
      TextView initiatedSubmit = ViewBindings.findChildViewById(rootView, id);
      if (initiatedSubmit == null) {
        break missingId;
      }

      id = R.id.initiated_title;
      TextView initiatedTitle = ViewBindings.findChildViewById(rootView, id);
      if (initiatedTitle == null) {
        break missingId;
      }

      id = R.id.offline_switch;
      CheckBox offlineSwitch = ViewBindings.findChildViewById(rootView, id);
      if (offlineSwitch == null) {
        break missingId;
      }

      id = R.id.offline_tips;
      TextView offlineTips = ViewBindings.findChildViewById(rootView, id);
      if (offlineTips == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.sign_in_current_user_name;
      TextView signInCurrentUserName = ViewBindings.findChildViewById(rootView, id);
      if (signInCurrentUserName == null) {
        break missingId;
      }

      id = R.id.sign_in_previous_user_name;
      TextView signInPreviousUserName = ViewBindings.findChildViewById(rootView, id);
      if (signInPreviousUserName == null) {
        break missingId;
      }

      id = R.id.submit_shadow;
      ShadowLayout submitShadow = ViewBindings.findChildViewById(rootView, id);
      if (submitShadow == null) {
        break missingId;
      }

      return new LayoutSignInInitiatedBinding((LinearLayout) rootView, initiatedSubmit,
          initiatedTitle, offlineSwitch, offlineTips, progressBar, signInCurrentUserName,
          signInPreviousUserName, submitShadow);
    }
    // id still holds the lookup that failed: if initiated_submit and initiated_title resolve but
    // offline_switch does not, the break leaves id at R.id.offline_switch, and its resource name
    // goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
