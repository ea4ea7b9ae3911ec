/*
 * Binds a layout with a LinearLayout root to twelve typed, non-null fields: image and radio
 * buttons, a SegmentedGroup, a RecyclerView, a SwipeRefreshLayout, several container layouts, a
 * divider view and a title TextView. Callers either inflate the layout, which always routes
 * through bind, or hand an existing tree to bind directly. bind resolves each ID in turn and stops
 * at the first absent one, so a holder is only ever built with all fields set.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

import info.hoang8f.android.segmented.SegmentedGroup;

public final class FragmentCouponBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView ivCouponRule;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final RelativeLayout llTitle;

  @NonNull
  public final RadioButton radioButtonEnable;

  @NonNull
  public final RadioButton radioButtonExpire;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final SegmentedGroup segmented;

  @NonNull
  public final TextView title;

  private FragmentCouponBinding(@NonNull LinearLayout rootView, @NonNull ImageView btBack,
      @NonNull View divider, @NonNull ImageView ivCouponRule, @NonNull LinearLayout llEmpty,
      @NonNull RelativeLayout llTitle, @NonNull RadioButton radioButtonEnable,
      @NonNull RadioButton radioButtonExpire, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RelativeLayout rlBack,
      @NonNull SegmentedGroup segmented, @NonNull TextView title) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.divider = divider;
    this.ivCouponRule = ivCouponRule;
    this.llEmpty = llEmpty;
    this.llTitle = llTitle;
    this.radioButtonEnable = radioButtonEnable;
    this.radioButtonExpire = radioButtonExpire;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.rlBack = rlBack;
    this.segmented = segmented;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCouponBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root is inflated without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCouponBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the layout root itself, which bind
    // expects. Attaching is left to the addView below. A null parent with attachToParent true
    // makes that addView throw NullPointerException.
    View root = inflater.inflate(R.layout.fragment_coupon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCouponBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // The lookup order decides which ID is reported. If both ivCouponRule and title are missing,
    // the block breaks at ivCouponRule and title is never searched.
    missingId: {
      id = R.id.bt_back;
      // findChildViewById takes its return type from the assignment. A view that carries this ID
      // but is of another class therefore fails here with ClassCastException, not with the
      // missing-view message.
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.divider;
      // Typed as View, so this check passes for whatever view carries the divider ID.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.ivCouponRule;
      ImageView ivCouponRule = ViewBindings.findChildViewById(rootView, id);
      if (ivCouponRule == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.ll_title;
      RelativeLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.radio_button_enable;
      RadioButton radioButtonEnable = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonEnable == null) {
        break missingId;
      }

      id = R.id.radio_button_expire;
      RadioButton radioButtonExpire = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonExpire == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.segmented;
      SegmentedGroup segmented = ViewBindings.findChildViewById(rootView, id);
      if (segmented == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new FragmentCouponBinding((LinearLayout) rootView, btBack, divider, ivCouponRule,
          llEmpty, llTitle, radioButtonEnable, radioButtonExpire, recyclerView, refreshLayout,
          rlBack, segmented, title);
    }
    // id still holds the ID whose lookup returned null, and getResourceName gives its qualified
    // package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
