/*
 * Typed references for the item_ai_module_list layout (one tile of the custom home grid): the rlRoot root, the
 * background image and the name. bind throws a NullPointerException naming the first missing id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/**
 * Holds the views that bind found, so callers reach them without repeated id lookups; every
 * instance comes from bind, because the constructor is private.
 */
public final class ItemAiModuleListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;
  @NonNull
  public final ImageView ivBackground;
  /**
   * Same object as rootView: bind casts the layout's root and passes it twice, once as the root
   * and once under this name.
   */
  @NonNull
  public final RelativeLayout rlRoot;
  @NonNull
  public final TextView tvName;

  private ItemAiModuleListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivBackground, @NonNull RelativeLayout rlRoot,
      @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivBackground = ivBackground;
    this.rlRoot = rlRoot;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAiModuleListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the inflater still builds layout params from parent when
    // one is given, and bind receives the inflated root rather than parent; attaching, if asked
    // for, follows as a separate addView.
    View root = inflater.inflate(R.layout.item_ai_module_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAiModuleListBinding bind(@NonNull View rootView) {
    // Set before each lookup, so when the labeled block is left early it still holds the id of the
    // lookup that failed.
    int id;
    missingId: {
      id = R.id.iv_background;
      ImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }
      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }
      // The root is cast, not looked up, because it is the view passed in; a root of any other
      // type throws ClassCastException.
      RelativeLayout rlRoot = (RelativeLayout) rootView;
      return new ItemAiModuleListBinding(rlRoot, ivBackground, rlRoot, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
