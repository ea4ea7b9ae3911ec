/*
 * Wraps one inflated item_test_list_student tree and gives callers typed references to its child
 * views. inflate builds the tree and passes it to bind, which searches for each child in a fixed
 * order. It stops with an exception at the first required child that is missing; rlContent and
 * viewDiv may legitimately be absent. The root is also exposed as rlParent. The result holds only
 * final view references and never changes after bind returns.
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

import com.briretix.student.lib.R;

public final class ItemTestListStudentBinding implements ViewBinding {
  /**
   * This is the view handed to bind, cast to RelativeLayout. rlParent refers to the same object.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView imageMore;

  @NonNull
  public final ImageView ivAntiCheat;

  @NonNull
  public final LinearLayout llStatus;

  /**
   * bind fetches this with no null check, so it is null when the tree has no such ID; guard every
   * use.
   */
  @Nullable
  public final RelativeLayout rlContent;

  @NonNull
  public final RelativeLayout rlMore;

  /**
   * bind never searches for this field. It is filled from the root, so it always matches
   * getRoot().
   */
  @NonNull
  public final RelativeLayout rlParent;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTestDate;

  @NonNull
  public final TextView tvTestName;

  @NonNull
  public final TextView tvTestStatus;

  @NonNull
  public final TextView tvTotalCount;

  @NonNull
  public final TextView tvTotalScore;

  /**
   * Optional like rlContent: it is not checked and may be null.
   */
  @Nullable
  public final View viewDiv;

  @NonNull
  public final View viewTip;

  /**
   * Many parameters share a type, so swapped arguments in bind's call would compile yet wire the
   * wrong views. Keep both lists in the same order.
   */
  private ItemTestListStudentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull ImageView imageMore, @NonNull ImageView ivAntiCheat,
      @NonNull LinearLayout llStatus, @Nullable RelativeLayout rlContent,
      @NonNull RelativeLayout rlMore, @NonNull RelativeLayout rlParent,
      @NonNull TextView tvStartTime, @NonNull TextView tvTestDate, @NonNull TextView tvTestName,
      @NonNull TextView tvTestStatus, @NonNull TextView tvTotalCount,
      @NonNull TextView tvTotalScore, @Nullable View viewDiv, @NonNull View viewTip) {
    this.rootView = rootView;
    this.image = image;
    this.imageMore = imageMore;
    this.ivAntiCheat = ivAntiCheat;
    this.llStatus = llStatus;
    this.rlContent = rlContent;
    this.rlMore = rlMore;
    this.rlParent = rlParent;
    this.tvStartTime = tvStartTime;
    this.tvTestDate = tvTestDate;
    this.tvTestName = tvTestName;
    this.tvTestStatus = tvTestStatus;
    this.tvTotalCount = tvTotalCount;
    this.tvTotalScore = tvTotalScore;
    this.viewDiv = viewDiv;
    this.viewTip = viewTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestListStudentBinding inflate(@NonNull LayoutInflater inflater) {
    // No container is given, so the returned root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestListStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed with attach false so the inflater can derive layout params from it without
    // adding the view. Any attaching is done by the next lines.
    View root = inflater.inflate(R.layout.item_test_list_student, parent, false);
    if (attachToParent) {
      // Reaching this with a null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestListStudentBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing required view; optional views may be null.
    int id;
    // id tracks the most recent required lookup. The optional rlContent and viewDiv lookups never
    // change it, so id still holds tv_total_score until viewTip overwrites it. Example: if every
    // view but viewTip is found, all earlier lookups run, id becomes R.id.viewTip, and the
    // exception names viewTip.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.image_more;
      ImageView imageMore = ViewBindings.findChildViewById(rootView, id);
      if (imageMore == null) {
        break missingId;
      }

      id = R.id.iv_anti_cheat;
      ImageView ivAntiCheat = ViewBindings.findChildViewById(rootView, id);
      if (ivAntiCheat == null) {
        break missingId;
      }

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      RelativeLayout rlContent = ViewBindings.findChildViewById(rootView, R.id.rlContent);

      id = R.id.rl_more;
      RelativeLayout rlMore = ViewBindings.findChildViewById(rootView, id);
      if (rlMore == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a non-RelativeLayout root. This happens after the
      // first five lookups but before the TextView lookups.
      RelativeLayout rlParent = (RelativeLayout) rootView;

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_test_date;
      TextView tvTestDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTestDate == null) {
        break missingId;
      }

      id = R.id.tv_test_name;
      TextView tvTestName = ViewBindings.findChildViewById(rootView, id);
      if (tvTestName == null) {
        break missingId;
      }

      id = R.id.tv_test_status;
      TextView tvTestStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvTestStatus == null) {
        break missingId;
      }

      id = R.id.tv_total_count;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      id = R.id.tv_total_score;
      TextView tvTotalScore = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalScore == null) {
        break missingId;
      }

      View viewDiv = ViewBindings.findChildViewById(rootView, R.id.viewDiv);

      id = R.id.viewTip;
      View viewTip = ViewBindings.findChildViewById(rootView, id);
      if (viewTip == null) {
        break missingId;
      }

      // Reached only when every required lookup succeeded, so every @NonNull argument is non-null
      // here.
      return new ItemTestListStudentBinding((RelativeLayout) rootView, image, imageMore,
          ivAntiCheat, llStatus, rlContent, rlMore, rlParent, tvStartTime, tvTestDate, tvTestName,
          tvTestStatus, tvTotalCount, tvTotalScore, viewDiv, viewTip);
    }
    // Only a break reaches this line. The id of the failed view becomes a resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
