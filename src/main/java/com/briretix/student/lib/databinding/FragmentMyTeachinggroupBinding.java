/*
 * Gives typed access to the four views of the fragment_my_teachinggroup layout, whose root is a
 * ConstraintLayout. inflate creates the view tree and passes its root to bind. bind looks up each
 * id in a fixed order and builds the holder only when all four views are present. Otherwise it
 * throws a NullPointerException with the resource name of the first id it could not find.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentMyTeachinggroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwipeRefreshLayout refreshHistoryLayout;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final RecyclerView rvGroup;

  @NonNull
  public final StateLayout stateLayout;

  /**
   * Private, so bind is its only caller and every field of an instance is non-null.
   */
  private FragmentMyTeachinggroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull SwipeRefreshLayout refreshHistoryLayout, @NonNull RelativeLayout rl,
      @NonNull RecyclerView rvGroup, @NonNull StateLayout stateLayout) {
    this.rootView = rootView;
    this.refreshHistoryLayout = refreshHistoryLayout;
    this.rl = rl;
    this.rvGroup = rvGroup;
    this.stateLayout = stateLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyTeachinggroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root has no parent-derived layout params until the caller attaches it
    // elsewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyTeachinggroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; addView does it afterwards, so bind always receives the
    // layout root. If attachToParent is true and parent is null, the call fails at addView.
    View root = inflater.inflate(R.layout.fragment_my_teachinggroup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyTeachinggroupBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // id is assigned before each lookup, so on a break it names the missing view. Example: with
    // refresh_history_layout and rl present but rvGroup absent, id ends as R.id.rvGroup and
    // stateLayout is never searched.
    missingId: {
      id = R.id.refresh_history_layout;
      SwipeRefreshLayout refreshHistoryLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshHistoryLayout == null) {
        break missingId;
      }

      id = R.id.rl;
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

      id = R.id.rvGroup;
      RecyclerView rvGroup = ViewBindings.findChildViewById(rootView, id);
      if (rvGroup == null) {
        break missingId;
      }

      id = R.id.stateLayout;
      StateLayout stateLayout = ViewBindings.findChildViewById(rootView, id);
      if (stateLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the bound root is not a ConstraintLayout.
      return new FragmentMyTeachinggroupBinding((ConstraintLayout) rootView,
          refreshHistoryLayout, rl, rvGroup, stateLayout);
    }
    // Only a break reaches this point; the message carries the resource name of the recorded id,
    // not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
