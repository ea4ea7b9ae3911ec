/*
 * Binds the fragment_class_master layout, a ConstraintLayout root with two FrameLayouts and a
 * StateLayout. Only flMaster is required: bind throws an exception naming fl_master if it is
 * missing. flContainer and slError are looked up and kept as null when absent, so callers must
 * check those two before use.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentClassMasterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is null when the inflated layout has no fl_container view, and bind does not treat that
   * as an error.
   */
  @Nullable
  public final FrameLayout flContainer;

  @NonNull
  public final FrameLayout flMaster;

  /**
   * This may be null like flContainer, so any state change on it needs a null check first.
   */
  @Nullable
  public final StateLayout slError;

  private FragmentClassMasterBinding(@NonNull ConstraintLayout rootView,
      @Nullable FrameLayout flContainer, @NonNull FrameLayout flMaster,
      @Nullable StateLayout slError) {
    this.rootView = rootView;
    this.flContainer = flContainer;
    this.flMaster = flMaster;
    this.slError = slError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassMasterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassMasterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params. addView below needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_class_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClassMasterBinding bind(@NonNull View rootView) {
    int id;
    // Only the fl_master check can break out of this block, so the error path always reports
    // fl_master.
    missingId: {
      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fl_master;
      FrameLayout flMaster = ViewBindings.findChildViewById(rootView, id);
      if (flMaster == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);

      // This is reached whenever fl_master exists. The two optional views may be null here, and
      // the cast requires the root to be a ConstraintLayout.
      return new FragmentClassMasterBinding((ConstraintLayout) rootView, flContainer, flMaster,
          slError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
