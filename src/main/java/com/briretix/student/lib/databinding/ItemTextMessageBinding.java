/*
 * Binds the item_text_message layout, a FrameLayout root with a message header include and a text
 * content view. inflate creates the root without attaching it, adds it to parent when asked, and
 * hands it to bind. bind looks up the include and wraps it with LayoutMessageHeaderBinding, then
 * looks up tv_content; the first absent id is named in the NullPointerException it throws.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/** Binding of layout item_text_message (written by hand like the generated ones). */
public final class ItemTextMessageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LayoutMessageHeaderBinding include;

  @NonNull
  public final TextView tvContent;

  private ItemTextMessageBinding(@NonNull FrameLayout rootView, @NonNull LayoutMessageHeaderBinding include, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.include = include;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no parent layout params are built for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextMessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_text_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include;
      View includeView = ViewBindings.findChildViewById(rootView, id);
      if (includeView == null) {
        break missingId;
      }
      // The header is bound before tv_content is looked up, so a header lacking one of its ids
      // throws from LayoutMessageHeaderBinding.bind first.
      LayoutMessageHeaderBinding include = LayoutMessageHeaderBinding.bind(includeView);

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The root is cast to FrameLayout; any other root type throws ClassCastException.
      return new ItemTextMessageBinding((FrameLayout) rootView, include, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
