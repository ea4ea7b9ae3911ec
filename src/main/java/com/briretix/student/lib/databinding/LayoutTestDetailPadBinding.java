/*
 * Wraps the root of the layout_test_detail_pad layout and exposes each required child view as a
 * typed final field. The inflate overloads turn the layout resource into a view tree and hand it
 * to bind. bind looks up every child by resource id in a fixed order, then either builds the
 * binding through the private constructor or throws, naming the first id it could not find.
 * Callers may also pass an already inflated root straight to bind. Either way, every field
 * afterwards is non-null and points into the tree that getRoot returns.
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

import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.briretix.student.lib.R;

/**
 * Holds references only and never changes the views. Binding the same tree twice gives two objects
 * whose fields point at the same view instances.
 */
public final class LayoutTestDetailPadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PullToRefreshGridView gridView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FlexboxLayout llExamMeta;

  @NonNull
  public final LinearLayout llExamType;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlExamTitle;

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
  public final TextView tvDetail;

  @NonNull
  public final TextView tvHasCheck;

  @NonNull
  public final TextView tvNoAnswer;

  @NonNull
  public final TextView tvTagAntiCheat;

  @NonNull
  public final TextView tvTagForbidMobile;

  @NonNull
  public final TextView tvTagSwitchLimit;

  @NonNull
  public final TextView tvTestCount;

  @NonNull
  public final TextView tvTestScore;

  @NonNull
  public final TextView tvTimeLimit;

  @NonNull
  public final TextView tvWaitCheck;

  /**
   * Typed as a plain View, so bind accepts any view class under this id. Every other field is cast
   * to its declared type in bind and throws ClassCastException if the layout holds a different
   * class there.
   */
  @NonNull
  public final View vTitleMark;

  private LayoutTestDetailPadBinding(@NonNull LinearLayout rootView,
      @NonNull PullToRefreshGridView gridView, @NonNull ImageView image,
      @NonNull FlexboxLayout llExamMeta, @NonNull LinearLayout llExamType,
      @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlExamTitle,
      @NonNull RelativeLayout rlLoading, @NonNull StateLayout slError, @NonNull TextView tvAssign,
      @NonNull TextView tvCorrectMode, @NonNull TextView tvCoureName, @NonNull TextView tvDetail,
      @NonNull TextView tvHasCheck, @NonNull TextView tvNoAnswer, @NonNull TextView tvTagAntiCheat,
      @NonNull TextView tvTagForbidMobile, @NonNull TextView tvTagSwitchLimit,
      @NonNull TextView tvTestCount, @NonNull TextView tvTestScore, @NonNull TextView tvTimeLimit,
      @NonNull TextView tvWaitCheck, @NonNull View vTitleMark) {
    this.rootView = rootView;
    this.gridView = gridView;
    this.image = image;
    this.llExamMeta = llExamMeta;
    this.llExamType = llExamType;
    this.rlBack = rlBack;
    this.rlExamTitle = rlExamTitle;
    this.rlLoading = rlLoading;
    this.slError = slError;
    this.tvAssign = tvAssign;
    this.tvCorrectMode = tvCorrectMode;
    this.tvCoureName = tvCoureName;
    this.tvDetail = tvDetail;
    this.tvHasCheck = tvHasCheck;
    this.tvNoAnswer = tvNoAnswer;
    this.tvTagAntiCheat = tvTagAntiCheat;
    this.tvTagForbidMobile = tvTagForbidMobile;
    this.tvTagSwitchLimit = tvTagSwitchLimit;
    this.tvTestCount = tvTestCount;
    this.tvTestScore = tvTestScore;
    this.tvTimeLimit = tvTimeLimit;
    this.tvWaitCheck = tvWaitCheck;
    this.vTitleMark = vTitleMark;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout, so callers can use
   * LinearLayout methods on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTestDetailPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with no attach, so the inflated root gets no layout params from a
    // container; the caller supplies them when adding it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTestDetailPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the parent only supplies layout params and
    // inflate returns the layout's own root rather than the parent. bind needs that root;
    // attaching is done separately below.
    View root = inflater.inflate(R.layout.layout_test_detail_pad, parent, false);
    // Passing attachToParent true with a null parent makes parent.addView throw
    // NullPointerException, so a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTestDetailPadBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the id that failed.
      // Because checks run in this order, if both gridView and vTitleMark are absent, the error
      // names gridView.
      id = R.id.gridView;
      // findChildViewById searches the children below rootView, not rootView itself, and the
      // result is cast to the declared type at this assignment.
      PullToRefreshGridView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.llExamMeta;
      FlexboxLayout llExamMeta = ViewBindings.findChildViewById(rootView, id);
      if (llExamMeta == null) {
        break missingId;
      }

      id = R.id.ll_exam_type;
      LinearLayout llExamType = ViewBindings.findChildViewById(rootView, id);
      if (llExamType == null) {
        break missingId;
      }

      id = R.id.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.rlExamTitle;
      RelativeLayout rlExamTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlExamTitle == null) {
        break missingId;
      }

      id = R.id.rl_loading;
      RelativeLayout rlLoading = ViewBindings.findChildViewById(rootView, id);
      if (rlLoading == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.tvAssign;
      TextView tvAssign = ViewBindings.findChildViewById(rootView, id);
      if (tvAssign == null) {
        break missingId;
      }

      id = R.id.tvCorrectMode;
      TextView tvCorrectMode = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectMode == null) {
        break missingId;
      }

      id = R.id.tvCoureName;
      TextView tvCoureName = ViewBindings.findChildViewById(rootView, id);
      if (tvCoureName == null) {
        break missingId;
      }

      id = R.id.tvDetail;
      TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail == null) {
        break missingId;
      }

      id = R.id.tvHasCheck;
      TextView tvHasCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvHasCheck == null) {
        break missingId;
      }

      id = R.id.tvNoAnswer;
      TextView tvNoAnswer = ViewBindings.findChildViewById(rootView, id);
      if (tvNoAnswer == null) {
        break missingId;
      }

      id = R.id.tvTagAntiCheat;
      TextView tvTagAntiCheat = ViewBindings.findChildViewById(rootView, id);
      if (tvTagAntiCheat == null) {
        break missingId;
      }

      id = R.id.tvTagForbidMobile;
      TextView tvTagForbidMobile = ViewBindings.findChildViewById(rootView, id);
      if (tvTagForbidMobile == null) {
        break missingId;
      }

      id = R.id.tvTagSwitchLimit;
      TextView tvTagSwitchLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTagSwitchLimit == null) {
        break missingId;
      }

      id = R.id.tvTestCount;
      TextView tvTestCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTestCount == null) {
        break missingId;
      }

      id = R.id.tvTestScore;
      TextView tvTestScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTestScore == null) {
        break missingId;
      }

      id = R.id.tvTimeLimit;
      TextView tvTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLimit == null) {
        break missingId;
      }

      id = R.id.tvWaitCheck;
      TextView tvWaitCheck = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitCheck == null) {
        break missingId;
      }

      id = R.id.vTitleMark;
      View vTitleMark = ViewBindings.findChildViewById(rootView, id);
      if (vTitleMark == null) {
        break missingId;
      }

      // Runs only once every view was found; the LinearLayout cast throws ClassCastException if
      // bind was given a root of another type.
      return new LayoutTestDetailPadBinding((LinearLayout) rootView, gridView, image, llExamMeta,
          llExamType, rlBack, rlExamTitle, rlLoading, slError, tvAssign, tvCorrectMode, tvCoureName,
          tvDetail, tvHasCheck, tvNoAnswer, tvTagAntiCheat, tvTagForbidMobile, tvTagSwitchLimit,
          tvTestCount, tvTestScore, tvTimeLimit, tvWaitCheck, vTitleMark);
    }
    // Reached only through a break. getResourceName turns the numeric id into a name of the form
    // package:type/entry, for example one ending in id/tvAssign when tvAssign was the first view
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as an exception carrying the resource name, never as a binding
    // with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
