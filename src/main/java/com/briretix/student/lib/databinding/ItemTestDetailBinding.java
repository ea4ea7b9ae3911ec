/*
 * Wraps one inflated item_test_detail tree and gives callers typed references to its child views.
 * inflate builds the tree and passes it to bind, which resolves every child in a fixed order. A
 * missing required child aborts with an exception naming it; two views are treated as optional.
 * The root doubles as rlParent, so the two fields share one object. Once built, the binding is
 * immutable and holds only view references.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.CircleImage;

import com.briretix.student.lib.R;

public final class ItemTestDetailBinding implements ViewBinding {
  /**
   * bind fills this by casting the passed view. It is the same object as rlParent.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * bind fetches this with no null check, so it is null when the tree lacks the ID; callers must
   * test it.
   */
  @Nullable
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout correctLayout;

  @NonNull
  public final CircleImage imageHead;

  @NonNull
  public final RelativeLayout rlGo;

  /**
   * This is not searched for. bind assigns the root itself here, so it always equals getRoot().
   */
  @NonNull
  public final RelativeLayout rlParent;

  @NonNull
  public final LinearLayout timeAndCorrectLinearLayout;

  @NonNull
  public final TextView tvCorrectTime;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSwitchCount;

  @NonNull
  public final TextView tvTeacherName;

  @NonNull
  public final TextView tvTime;

  /**
   * Most parameters are TextViews or layouts of the same type, so a wrong order in bind's call
   * would compile and mismatch views. Keep the two lists aligned.
   */
  private ItemTestDetailBinding(@NonNull RelativeLayout rootView,
      @Nullable LinearLayout contentLayout, @NonNull LinearLayout correctLayout,
      @NonNull CircleImage imageHead, @NonNull RelativeLayout rlGo,
      @NonNull RelativeLayout rlParent, @NonNull LinearLayout timeAndCorrectLinearLayout,
      @NonNull TextView tvCorrectTime, @NonNull TextView tvName, @NonNull TextView tvStatus,
      @NonNull TextView tvSwitchCount, @NonNull TextView tvTeacherName, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.correctLayout = correctLayout;
    this.imageHead = imageHead;
    this.rlGo = rlGo;
    this.rlParent = rlParent;
    this.timeAndCorrectLinearLayout = timeAndCorrectLinearLayout;
    this.tvCorrectTime = tvCorrectTime;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
    this.tvSwitchCount = tvSwitchCount;
    this.tvTeacherName = tvTeacherName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTestDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root is left detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTestDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent here, while attach stays false, only affects how layout params are built. The
    // view is added below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_test_detail, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTestDetailBinding bind(@NonNull View rootView) {
    // Leaves the block on the first missing required view; optional views may be null.
    int id;
    // contentLayout is fetched first without touching id, so id is first set at correctLayout.
    // Every break comes after an assignment, which is why the uninitialized id still compiles.
    // Example: if tvStatus is the first absent required view, id holds R.id.tvStatus at the
    // break, and tvSwitchCount onward are skipped.
    missingId: {
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, R.id.contentLayout);

      id = R.id.correctLayout;
      LinearLayout correctLayout = ViewBindings.findChildViewById(rootView, id);
      if (correctLayout == null) {
        break missingId;
      }

      id = R.id.imageHead;
      CircleImage imageHead = ViewBindings.findChildViewById(rootView, id);
      if (imageHead == null) {
        break missingId;
      }

      id = R.id.rlGo;
      RelativeLayout rlGo = ViewBindings.findChildViewById(rootView, id);
      if (rlGo == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, before the remaining
      // lookups run.
      RelativeLayout rlParent = (RelativeLayout) rootView;

      id = R.id.timeAndCorrectLinearLayout;
      LinearLayout timeAndCorrectLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeAndCorrectLinearLayout == null) {
        break missingId;
      }

      id = R.id.tvCorrectTime;
      TextView tvCorrectTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCorrectTime == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvSwitchCount;
      TextView tvSwitchCount = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchCount == null) {
        break missingId;
      }

      id = R.id.tvTeacherName;
      TextView tvTeacherName = ViewBindings.findChildViewById(rootView, id);
      if (tvTeacherName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      return new ItemTestDetailBinding((RelativeLayout) rootView, contentLayout, correctLayout,
          imageHead, rlGo, rlParent, timeAndCorrectLinearLayout, tvCorrectTime, tvName, tvStatus,
          tvSwitchCount, tvTeacherName, tvTime);
    }
    // Only a break reaches this line. The resource name of the failing id goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
