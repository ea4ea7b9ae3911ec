/*
 * Gives typed access to a layout whose root is a RelativeLayout and whose ten required children
 * are six ImageViews, three RelativeLayouts and one TextView. inflate turns the layout resource
 * into a view tree and hands it to bind, and bind can also be called on a tree inflated elsewhere.
 * bind walks the children in a fixed order and stops at the first absent one with an exception
 * naming it. Only a tree with all ten children present yields a binding.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class LayoutStudycenterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageJoinClass;

  @NonNull
  public final ImageView imageSchedule;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivScan;

  @NonNull
  public final ImageView ivStudyMessage;

  @NonNull
  public final ImageView ivStudyMessageRemind;

  @NonNull
  public final RelativeLayout llAiAnswer;

  @NonNull
  public final RelativeLayout messageStudyParent;

  @NonNull
  public final RelativeLayout rl1;

  @NonNull
  public final TextView tvStudyCenter;

  private LayoutStudycenterBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageJoinClass, @NonNull ImageView imageSchedule,
      @NonNull ImageView ivBack, @NonNull ImageView ivScan, @NonNull ImageView ivStudyMessage,
      @NonNull ImageView ivStudyMessageRemind, @NonNull RelativeLayout llAiAnswer,
      @NonNull RelativeLayout messageStudyParent, @NonNull RelativeLayout rl1,
      @NonNull TextView tvStudyCenter) {
    this.rootView = rootView;
    this.imageJoinClass = imageJoinClass;
    this.imageSchedule = imageSchedule;
    this.ivBack = ivBack;
    this.ivScan = ivScan;
    this.ivStudyMessage = ivStudyMessage;
    this.ivStudyMessageRemind = ivStudyMessageRemind;
    this.llAiAnswer = llAiAnswer;
    this.messageStudyParent = messageStudyParent;
    this.rl1 = rl1;
    this.tvStudyCenter = tvStudyCenter;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutStudycenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is neither attached nor given layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutStudycenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below so that bind receives the inflated root, not the parent the
    // inflater would return when attaching.
    View root = inflater.inflate(R.layout.layout_studycenter, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutStudycenterBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Every failed check jumps past the return to the shared error path below, so the exception
    // code is written once for all ten lookups.
    missingId: {
      id = R.id.image_join_class;
      ImageView imageJoinClass = ViewBindings.findChildViewById(rootView, id);
      if (imageJoinClass == null) {
        break missingId;
      }

      id = R.id.image_schedule;
      ImageView imageSchedule = ViewBindings.findChildViewById(rootView, id);
      if (imageSchedule == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_scan;
      ImageView ivScan = ViewBindings.findChildViewById(rootView, id);
      if (ivScan == null) {
        break missingId;
      }

      id = R.id.iv_study_message;
      ImageView ivStudyMessage = ViewBindings.findChildViewById(rootView, id);
      if (ivStudyMessage == null) {
        break missingId;
      }

      id = R.id.iv_study_message_remind;
      ImageView ivStudyMessageRemind = ViewBindings.findChildViewById(rootView, id);
      if (ivStudyMessageRemind == null) {
        break missingId;
      }

      id = R.id.ll_ai_answer;
      // The view type is inferred from this assignment, so a view with this id that is not a
      // RelativeLayout throws ClassCastException here rather than the missing-view exception.
      RelativeLayout llAiAnswer = ViewBindings.findChildViewById(rootView, id);
      if (llAiAnswer == null) {
        break missingId;
      }

      id = R.id.message_study_parent;
      RelativeLayout messageStudyParent = ViewBindings.findChildViewById(rootView, id);
      if (messageStudyParent == null) {
        break missingId;
      }

      id = R.id.rl1;
      RelativeLayout rl1 = ViewBindings.findChildViewById(rootView, id);
      if (rl1 == null) {
        break missingId;
      }

      id = R.id.tv_study_center;
      TextView tvStudyCenter = ViewBindings.findChildViewById(rootView, id);
      if (tvStudyCenter == null) {
        break missingId;
      }

      // The root is cast only after all children were found; a root of any other class throws
      // ClassCastException here.
      return new LayoutStudycenterBinding((RelativeLayout) rootView, imageJoinClass, imageSchedule,
          ivBack, ivScan, ivStudyMessage, ivStudyMessageRemind, llAiAnswer, messageStudyParent, rl1,
          tvStudyCenter);
    }
    // If iv_back is absent, the two lookups before it succeed, the break leaves id at
    // R.id.iv_back, and getResourceName turns it into the package-qualified name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
