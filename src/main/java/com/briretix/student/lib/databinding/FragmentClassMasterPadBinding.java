/*
 * Binds the views of a layout whose root is a ConstraintLayout holding three FrameLayouts and a
 * StateLayout, giving each a typed, non-null field. Both inflate methods build the tree and pass
 * it to bind, which can also take a tree inflated elsewhere. bind finds the children in a fixed
 * order and either returns a holder with every field filled or throws naming the first absent ID.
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

public final class FragmentClassMasterPadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flContainer;

  @NonNull
  public final FrameLayout flMaster;

  @NonNull
  public final FrameLayout flSubpage;

  @NonNull
  public final StateLayout slError;

  private FragmentClassMasterPadBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flContainer, @NonNull FrameLayout flMaster,
      @NonNull FrameLayout flSubpage, @NonNull StateLayout slError) {
    this.rootView = rootView;
    this.flContainer = flContainer;
    this.flMaster = flMaster;
    this.flSubpage = flSubpage;
    this.slError = slError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClassMasterPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClassMasterPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout root, which is what bind
    // needs. The addView below does the attaching, and it throws NullPointerException if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.fragment_class_master_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClassMasterPadBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.fl_container;
      FrameLayout flContainer = ViewBindings.findChildViewById(rootView, id);
      if (flContainer == null) {
        break missingId;
      }

      id = R.id.fl_master;
      FrameLayout flMaster = ViewBindings.findChildViewById(rootView, id);
      if (flMaster == null) {
        break missingId;
      }

      id = R.id.fl_subpage;
      FrameLayout flSubpage = ViewBindings.findChildViewById(rootView, id);
      if (flSubpage == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentClassMasterPadBinding((ConstraintLayout) rootView, flContainer, flMaster,
          flSubpage, slError);
    }
    // Reached only by a break, so id is the failed lookup. For example, it is R.id.fl_subpage when
    // the first two were found. getResourceName turns it into the qualified package:id/name text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
