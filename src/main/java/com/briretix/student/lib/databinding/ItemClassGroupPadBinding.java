/*
 * Binds item_class_group_pad to typed fields for its content layout, corner mark, several text
 * views, top container and tip view. inflate builds the view tree and hands it to bind, which
 * requires every listed view and fails with a NullPointerException naming the first missing id.
 * Unlike the other item bindings, one field, rlParent, is the root itself rather than a looked-up
 * child, so rootView and rlParent always reference the same object.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ItemClassGroupPadBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView cornerMark;

  @NonNull
  public final TextView holdTop;

  @NonNull
  public final TextView itemClassGroupInfo;

  /**
   * Same object as rootView; it is public while the root field is private, so callers can use
   * either this field or getRoot() interchangeably.
   */
  @NonNull
  public final LinearLayout rlParent;

  @NonNull
  public final TextView settingAlias;

  @NonNull
  public final LinearLayout topRoot;

  @NonNull
  public final TextView tvClassName;

  @NonNull
  public final View viewTip;

  private ItemClassGroupPadBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout content, @NonNull ImageView cornerMark,
      @NonNull TextView holdTop, @NonNull TextView itemClassGroupInfo,
      @NonNull LinearLayout rlParent, @NonNull TextView settingAlias,
      @NonNull LinearLayout topRoot, @NonNull TextView tvClassName, @NonNull View viewTip) {
    this.rootView = rootView;
    this.content = content;
    this.cornerMark = cornerMark;
    this.holdTop = holdTop;
    this.itemClassGroupInfo = itemClassGroupInfo;
    this.rlParent = rlParent;
    this.settingAlias = settingAlias;
    this.topRoot = topRoot;
    this.tvClassName = tvClassName;
    this.viewTip = viewTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassGroupPadBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching; delegates to the three-argument overload.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassGroupPadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced off here so bind receives the layout root; attaching happens below and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_class_group_pad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassGroupPadBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup sets id before searching, so a break leaves id at the first missing view and
    // the message names it, e.g. a missing corner_mark yields a message ending in id/corner_mark.
    missingId: {
      id = R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.corner_mark;
      ImageView cornerMark = ViewBindings.findChildViewById(rootView, id);
      if (cornerMark == null) {
        break missingId;
      }

      id = R.id.hold_top;
      TextView holdTop = ViewBindings.findChildViewById(rootView, id);
      if (holdTop == null) {
        break missingId;
      }

      id = R.id.item_class_group_info;
      TextView itemClassGroupInfo = ViewBindings.findChildViewById(rootView, id);
      if (itemClassGroupInfo == null) {
        break missingId;
      }

      // The root view itself is the rl_parent view
      LinearLayout rlParent = (LinearLayout) rootView;

      // No lookup is made for rl_parent because findChildViewById searches only the root's
      // descendants; the root's own id would never be found and would wrongly take the
      // missing-view exit.
      id = R.id.setting_alias;
      TextView settingAlias = ViewBindings.findChildViewById(rootView, id);
      if (settingAlias == null) {
        break missingId;
      }

      id = R.id.top_root;
      LinearLayout topRoot = ViewBindings.findChildViewById(rootView, id);
      if (topRoot == null) {
        break missingId;
      }

      id = R.id.tvClassName;
      TextView tvClassName = ViewBindings.findChildViewById(rootView, id);
      if (tvClassName == null) {
        break missingId;
      }

      id = R.id.viewTip;
      View viewTip = ViewBindings.findChildViewById(rootView, id);
      if (viewTip == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails at the rlParent cast above with
      // ClassCastException, after the first four lookups but before this line is reached.
      return new ItemClassGroupPadBinding((LinearLayout) rootView, content, cornerMark, holdTop,
          itemClassGroupInfo, rlParent, settingAlias, topRoot, tvClassName, viewTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
