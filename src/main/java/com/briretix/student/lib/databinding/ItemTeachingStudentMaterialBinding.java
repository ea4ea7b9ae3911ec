/*
 * Wraps one inflated item_teaching_student_material layout and gives callers typed references to
 * its child views. Both inflate methods build the view tree and hand it to bind, which finds each
 * child by ID, checks every required one, and only then calls the private constructor. A
 * constructed binding therefore always holds non-null required views. It keeps no state beyond
 * these final references, which never change after construction.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.bar.CircleProgressBar;

import com.briretix.student.lib.R;

public final class ItemTeachingStudentMaterialBinding implements ViewBinding {
  /**
   * Only getRoot exposes this, and bind fills it by casting the view it was given, so it is that
   * same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleProgressBar circleProgressBar;

  /**
   * bind looks this up with no null check, so it is null whenever the tree has no view with this
   * ID; test it before use.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final ImageView ivCollect;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final ImageView ivType;

  @NonNull
  public final LinearLayout llDesc;

  @NonNull
  public final TextView tvCountDuration;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvType;

  /**
   * Same rule as divider: it may be null and bind never checks it.
   */
  @Nullable
  public final View vLine;

  /**
   * Several parameters share a type, so swapping two of them in bind's call would still compile
   * but bind the wrong views. Keep that call in the same order as this list.
   */
  private ItemTeachingStudentMaterialBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleProgressBar circleProgressBar, @Nullable View divider,
      @NonNull ImageView ivCollect, @NonNull ImageView ivDownload, @NonNull ImageView ivType,
      @NonNull LinearLayout llDesc, @NonNull TextView tvCountDuration, @NonNull TextView tvIndex,
      @NonNull TextView tvTitle, @NonNull TextView tvType, @Nullable View vLine) {
    this.rootView = rootView;
    this.circleProgressBar = circleProgressBar;
    this.divider = divider;
    this.ivCollect = ivCollect;
    this.ivDownload = ivDownload;
    this.ivType = ivType;
    this.llDesc = llDesc;
    this.tvCountDuration = tvCountDuration;
    this.tvIndex = tvIndex;
    this.tvTitle = tvTitle;
    this.tvType = tvType;
    this.vLine = vLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTeachingStudentMaterialBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTeachingStudentMaterialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. The add happens next, and only on request.
    View root = inflater.inflate(R.layout.item_teaching_student_material, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTeachingStudentMaterialBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing required view; optional views may be null.
    int id;
    // id is reassigned before each required lookup, so after a break it names the view that
    // failed. The optional divider and vLine lookups leave it alone. Example: if circleProgressBar
    // is found but iv_collect is not, the block exits with id equal to R.id.iv_collect, and no
    // later view is searched.
    missingId: {
      id = R.id.circleProgressBar;
      CircleProgressBar circleProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circleProgressBar == null) {
        break missingId;
      }

      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

      id = R.id.iv_collect;
      ImageView ivCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivCollect == null) {
        break missingId;
      }

      id = R.id.iv_download;
      ImageView ivDownload = ViewBindings.findChildViewById(rootView, id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.iv_type;
      ImageView ivType = ViewBindings.findChildViewById(rootView, id);
      if (ivType == null) {
        break missingId;
      }

      id = R.id.ll_desc;
      LinearLayout llDesc = ViewBindings.findChildViewById(rootView, id);
      if (llDesc == null) {
        break missingId;
      }

      id = R.id.tv_count_duration;
      TextView tvCountDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvCountDuration == null) {
        break missingId;
      }

      id = R.id.tv_index;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      View vLine = ViewBindings.findChildViewById(rootView, R.id.v_line);

      // The cast assumes the tree's root is a ConstraintLayout; any other root throws
      // ClassCastException here.
      return new ItemTeachingStudentMaterialBinding((ConstraintLayout) rootView, circleProgressBar,
          divider, ivCollect, ivDownload, ivType, llDesc, tvCountDuration, tvIndex, tvTitle, tvType,
          vLine);
    }
    // Only a break reaches this line. It turns the numeric id into its resource name for the error
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
