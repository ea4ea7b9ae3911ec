/*
 * Typed references for the activity_modeify_user_info layout under a ConstraintLayout root: a
 * clear icon, a nested header binding, and a name row with its EditText. bind looks up the four
 * children in order and throws a NullPointerException naming the first missing ID.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.databinding.LayoutHeaderBinding;

import com.briretix.student.lib.R;

public final class ActivityModeifyUserInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clear;

  @NonNull
  public final LayoutHeaderBinding headerRoot;

  @NonNull
  public final LinearLayout nameRoot;

  @NonNull
  public final EditText nameText;

  private ActivityModeifyUserInfoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView clear,
      @NonNull LayoutHeaderBinding headerRoot, @NonNull LinearLayout nameRoot,
      @NonNull EditText nameText) {
    this.rootView = rootView;
    this.clear = clear;
    this.headerRoot = headerRoot;
    this.nameRoot = nameRoot;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityModeifyUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityModeifyUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent's layout params apply; when attachToParent is true the
    // view is added by hand, so parent must then be non-null.
    View root = inflater.inflate(R.layout.activity_modeify_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityModeifyUserInfoBinding bind(@NonNull View rootView) {
    // Set before every lookup so that breaking out of the labeled block leaves the missing view's
    // ID here.
    int id;
    missingId: {
      id = R.id.clear;
      ImageView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.header_root;
      View headerRoot = ViewBindings.findChildViewById(rootView, id);
      if (headerRoot == null) {
        break missingId;
      }
      // The header is an included layout, so its View is wrapped by LayoutHeaderBinding.bind,
      // which performs its own required-view checks.
      LayoutHeaderBinding binding_headerRoot = LayoutHeaderBinding.bind(headerRoot);

      id = R.id.name_root;
      LinearLayout nameRoot = ViewBindings.findChildViewById(rootView, id);
      if (nameRoot == null) {
        break missingId;
      }

      id = R.id.name_text;
      EditText nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root; any other root type fails with
      // ClassCastException, not the missing-ID exception.
      return new ActivityModeifyUserInfoBinding((ConstraintLayout) rootView, clear,
          binding_headerRoot, nameRoot, nameText);
    }
    // Gives the "package:type/entry" name, for example one ending in ":id/name_text".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
