/*
 * Binds the fragment_a_device_manage layout: a LinearLayout root holding an included header, a
 * SwipeRefreshLayout, a RecyclerView, a StateLayout and a TextView. bind finds each view by id.
 * For the included header, it wraps the found view in its own
 * ACommwidgetHeaderLeftbackRightxtBinding, so callers reach the header's children through
 * commHeader. All five are required, and the first absent id ends binding with an exception that
 * names it.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentADeviceManageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ACommwidgetHeaderLeftbackRightxtBinding commHeader;

  @NonNull
  public final SwipeRefreshLayout refreshDeviceLayout;

  @NonNull
  public final RecyclerView rvGroup;

  @NonNull
  public final StateLayout stateLayout;

  @NonNull
  public final TextView tvTips;

  private FragmentADeviceManageBinding(@NonNull LinearLayout rootView,
      @NonNull ACommwidgetHeaderLeftbackRightxtBinding commHeader,
      @NonNull SwipeRefreshLayout refreshDeviceLayout, @NonNull RecyclerView rvGroup,
      @NonNull StateLayout stateLayout, @NonNull TextView tvTips) {
    this.rootView = rootView;
    this.commHeader = commHeader;
    this.refreshDeviceLayout = refreshDeviceLayout;
    this.rvGroup = rvGroup;
    this.stateLayout = stateLayout;
    this.tvTips = tvTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentADeviceManageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentADeviceManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent.
    // Attaching is left to addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_a_device_manage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentADeviceManageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.commHeader;
      // The include is first fetched as a plain View, so its absence is reported under the
      // commHeader id before the nested bind is run on it.
      View commHeader = ViewBindings.findChildViewById(rootView, id);
      if (commHeader == null) {
        break missingId;
      }
      // The nested bind runs here, ahead of the remaining lookups. The constructor stores the
      // wrapped binding, not the raw header view.
      ACommwidgetHeaderLeftbackRightxtBinding binding_commHeader = ACommwidgetHeaderLeftbackRightxtBinding.bind(commHeader);

      id = R.id.refresh_device_layout;
      SwipeRefreshLayout refreshDeviceLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshDeviceLayout == null) {
        break missingId;
      }

      id = R.id.rvGroup;
      RecyclerView rvGroup = ViewBindings.findChildViewById(rootView, id);
      if (rvGroup == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      // StateLayout must be the exact class declared for stateLayout in the layout, because the
      // lookup result is assigned straight to that type.
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      // This runs only when the header and all four other views were found. The cast to
      // LinearLayout fails with ClassCastException if the root is of another type.
      return new FragmentADeviceManageBinding((LinearLayout) rootView, binding_commHeader,
          refreshDeviceLayout, rvGroup, stateLayout, tvTips);
    }
    // The name of the last id assigned, which is always the one that failed, is put into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
