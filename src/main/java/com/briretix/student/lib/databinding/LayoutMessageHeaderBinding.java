/*
 * Binds the layout_message_header layout, whose LinearLayout root holds an image view and two text
 * views for role and sender. It can be inflated on its own or bound to an existing view, as
 * ItemImageMessageBinding and ItemTextMessageBinding do with their include. bind looks up
 * iv_prohibition, tv_role and tv_sender in order and throws a NullPointerException naming the
 * first one absent.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/** Binding of layout layout_message_header (written by hand like the generated ones). */
public final class LayoutMessageHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView and getRoot(); bind passes the root under both names.
   */
  @NonNull
  public final LinearLayout rlRoot;

  @NonNull
  public final ImageView ivProhibition;

  @NonNull
  public final TextView tvRole;

  @NonNull
  public final TextView tvSender;

  private LayoutMessageHeaderBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rlRoot, @NonNull ImageView ivProhibition, @NonNull TextView tvRole, @NonNull TextView tvSender) {
    this.rootView = rootView;
    this.rlRoot = rlRoot;
    this.ivProhibition = ivProhibition;
    this.tvRole = tvRole;
    this.tvSender = tvSender;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMessageHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMessageHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_message_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMessageHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Only the three children are looked up; the root is not, since it is the view passed in.
      id = R.id.iv_prohibition;
      ImageView ivProhibition = ViewBindings.findChildViewById(rootView, id);
      if (ivProhibition == null) {
        break missingId;
      }

      id = R.id.tv_role;
      TextView tvRole = ViewBindings.findChildViewById(rootView, id);
      if (tvRole == null) {
        break missingId;
      }

      id = R.id.tv_sender;
      TextView tvSender = ViewBindings.findChildViewById(rootView, id);
      if (tvSender == null) {
        break missingId;
      }

      // The root is cast to LinearLayout twice, for rootView and rlRoot; a root of another type,
      // such as an include of the wrong type, throws ClassCastException.
      return new LayoutMessageHeaderBinding((LinearLayout) rootView, (LinearLayout) rootView, ivProhibition, tvRole, tvSender);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
