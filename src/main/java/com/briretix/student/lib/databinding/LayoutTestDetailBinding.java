/*
 * Binds the views of the test-detail layout to typed final fields in the same way: inflate builds
 * the view tree, bind looks up sixteen required children by id, and the private constructor stores
 * them. If any lookup fails, bind throws with the resource name of the first missing id, so a
 * returned holder always has every field set. getRoot exposes the top LinearLayout for callers to
 * attach.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.briretix.student.lib.R;
import com.briretix.student.lib.R.ViewId;

/**
 * Holds references to live views, so one instance belongs to one inflated tree.
 */
public final class LayoutTestDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageCourse;

  @NonNull
  public final ImageView ivAntiCheat;

  /**
   * The pull-to-refresh list is found and stored like the other views; its setup is left to
   * whoever holds this binding.
   */
  @NonNull
  public final PullToRefreshListView pullView;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlEnter;

  @NonNull
  public final RelativeLayout rlExamTitle;

  @NonNull
  public final RelativeLayout rlFilter;

  @NonNull
  public final RelativeLayout rlLoading;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView tvAssign;

  @NonNull
  public final TextView tvCorrectMode;

  @NonNull
  public final TextView tvCoureName;

  @NonNull
  public final TextView tvStudentCount;

  @NonNull
  public final TextView tvTestCount;

  @NonNull
  public final TextView tvTestScore;

  @NonNull
  public final TextView tvTimeLimit;

  /**
   * Only bind calls this, after every lookup succeeded, which is what keeps all fields non-null.
   */
  private LayoutTestDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageCourse,
      @NonNull ImageView ivAntiCheat, @NonNull PullToRefreshListView pullView,
      @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlEnter,
      @NonNull RelativeLayout rlExamTitle, @NonNull RelativeLayout rlFilter,
      @NonNull RelativeLayout rlLoading, @NonNull StateLayout slError, @NonNull TextView tvAssign,
      @NonNull TextView tvCorrectMode, @NonNull TextView tvCoureName,
      @NonNull TextView tvStudentCount, @NonNull TextView tvTestCount, @NonNull TextView tvTestScore,
      @NonNull TextView tvTimeLimit) {
    this.rootView = rootView;
    this.imageCourse = imageCourse;
    this.ivAntiCheat = ivAntiCheat;
    this.pullView = pullView;
    this.rlBack = rlBack;
    this.rlEnter = rlEnter;
    this.rlExamTitle = rlExamTitle;
    this.rlFilter = rlFilter;
    this.rlLoading = rlLoading;
    this.slError = slError;
    this.tvAssign = tvAssign;
    this.tvCorrectMode = tvCorrectMode;
    this.tvCoureName = tvCoureName;
    this.tvStudentCount = tvStudentCount;
    this.tvTestCount = tvTestCount;
    this.tvTestScore = tvTestScore;
    this.tvTimeLimit = tvTimeLimit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTestDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false leave the root detached, with its layout_ attributes unresolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTestDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; attaching, when asked for,
    // happens through addView below.
    View root = inflater.inflate(R.layout.layout_test_detail, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTestDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A miss in any lookup below breaks to the throw after this block, carrying the failed id in
    // id.
    missingId: {
      id = ViewId.imageCourse;
      ImageView imageCourse = ViewBindings.findChildViewById(rootView, id);
      if (imageCourse == null) {
        break missingId;
      }

      id = ViewId.ivAntiCheat;
      ImageView ivAntiCheat = ViewBindings.findChildViewById(rootView, id);
      if (ivAntiCheat == null) {
        break missingId;
      }

      id = ViewId.pullView;
      PullToRefreshListView pullView = ViewBindings.findChildViewById(rootView, id);
      if (pullView == null) {
        break missingId;
      }

      id = ViewId.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = ViewId.rlEnter;
      RelativeLayout rlEnter = ViewBindings.findChildViewById(rootView, id);
      if (rlEnter == null) {
        break missingId;
      }

      id = ViewId.rlExamTitle;
      RelativeLayout rlExamTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlExamTitle == null) {
        break missingId;
      }

      id = ViewId.rlFilter;
      RelativeLayout rlFilter = ViewBindings.findChildViewById(rootView, id);
      if (rlFilter == null) {
        break missingId;
      }

      // The id is rl_loading while the field is rlLoading; the lookup uses the resource id, so the
      // field name does not need to match it.
      id = ViewId.rl_loading;
      RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
      if (rlLoading == null) {
        break missingId;
      }

      // sl_error is also used by the class-detail binding. Each binding searches only its own
      // rootView, so the shared id causes no clash between them.
      id = ViewId.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = ViewId.tvAssign;
      TextView tvAssign = ViewBindings.findChildViewById(rootView, id);
      if (tvAssign == null) {
        break missingId;
      }

      id = ViewId.tvCorrectMode;
      TextView tvCorrectMode = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectMode == null) {
        break missingId;
      }

      id = ViewId.tvCoureName;
      TextView tvCoureName = ViewBindings.findChildViewById(rootView, id);
      if (tvCoureName == null) {
        break missingId;
      }

      id = ViewId.tvStudentCount;
      TextView tvStudentCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStudentCount == null) {
        break missingId;
      }

      id = ViewId.tvTestCount;
      TextView tvTestCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTestCount == null) {
        break missingId;
      }

      id = ViewId.tvTestScore;
      TextView tvTestScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTestScore == null) {
        break missingId;
      }

      id = ViewId.tvTimeLimit;
      TextView tvTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLimit == null) {
        break missingId;
      }

      // This cast requires the layout's top element to be a LinearLayout.
      return new LayoutTestDetailBinding((LinearLayout) rootView, imageCourse, ivAntiCheat, pullView,
          rlBack, rlEnter, rlExamTitle, rlFilter, rlLoading, slError, tvAssign, tvCorrectMode,
          tvCoureName, tvStudentCount, tvTestCount, tvTestScore, tvTimeLimit);
    }
    // Resolves the id of the first failed lookup to its resource name, so the exception message
    // shows a readable name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
