/*
 * Gives typed access to the item_image_message layout: a message header include, the ivContent
 * image, the ivFail and ivUploading images and the rlLayer container. inflate creates the root
 * without attaching it, adds it to the parent if asked, then calls bind. bind checks the include
 * first and binds it through LayoutMessageHeaderBinding, then looks up its four own views in
 * order. The first id not found ends the labeled block and becomes the name in the thrown
 * NullPointerException.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/** Binding of layout item_image_message (written by hand like the generated ones). */
public final class ItemImageMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a view, so the header's own children are reached through it, for
   * example include.tvSender.
   */
  @NonNull
  public final LayoutMessageHeaderBinding include;

  @NonNull
  public final ImageView ivContent;

  @NonNull
  public final ImageView ivFail;

  @NonNull
  public final ImageView ivUploading;

  @NonNull
  public final RelativeLayout rlLayer;

  private ItemImageMessageBinding(@NonNull LinearLayout rootView, @NonNull LayoutMessageHeaderBinding include, @NonNull ImageView ivContent, @NonNull ImageView ivFail, @NonNull ImageView ivUploading, @NonNull RelativeLayout rlLayer) {
    this.rootView = rootView;
    this.include = include;
    this.ivContent = ivContent;
    this.ivFail = ivFail;
    this.ivUploading = ivUploading;
    this.rlLayer = rlLayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_image_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include;
      View includeView = ViewBindings.findChildViewById(rootView, id);
      if (includeView == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so a header lacking one of its own ids throws from
      // LayoutMessageHeaderBinding.bind with that id, and a header root that is not a LinearLayout
      // throws ClassCastException there.
      LayoutMessageHeaderBinding include = LayoutMessageHeaderBinding.bind(includeView);

      id = R.id.iv_content;
      ImageView ivContent = ViewBindings.findChildViewById(rootView, id);
      if (ivContent == null) {
        break missingId;
      }

      id = R.id.iv_fail;
      ImageView ivFail = ViewBindings.findChildViewById(rootView, id);
      if (ivFail == null) {
        break missingId;
      }

      id = R.id.iv_uploading;
      ImageView ivUploading = ViewBindings.findChildViewById(rootView, id);
      if (ivUploading == null) {
        break missingId;
      }

      id = R.id.rl_layer;
      RelativeLayout rlLayer = ViewBindings.findChildViewById(rootView, id);
      if (rlLayer == null) {
        break missingId;
      }

      // Only reached when all five ids were found; the root must be a LinearLayout or the cast
      // throws.
      return new ItemImageMessageBinding((LinearLayout) rootView, include, ivContent, ivFail, ivUploading, rlLayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
