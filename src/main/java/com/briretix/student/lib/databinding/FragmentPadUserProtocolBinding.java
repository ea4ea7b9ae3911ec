/*
 * Binds the fragment_pad_user_protocol layout: a header, which is itself an included layout
 * wrapped in its own binding, and a FrameLayout container. inflate produces the root and passes it
 * to bind. bind requires both children and throws with the missing id otherwise.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentPadUserProtocolBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a view. bind builds it from the view found under the header id.
   */
  @NonNull
  public final ACommwidgetHeaderLeftbackRightxtBinding header;

  @NonNull
  public final FrameLayout webView;

  private FragmentPadUserProtocolBinding(@NonNull LinearLayout rootView,
      @NonNull ACommwidgetHeaderLeftbackRightxtBinding header, @NonNull FrameLayout webView) {
    this.rootView = rootView;
    this.header = header;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadUserProtocolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPadUserProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_user_protocol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadUserProtocolBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested binding is created before web_view is looked up, so it is built even when
      // web_view later turns out to be missing.
      ACommwidgetHeaderLeftbackRightxtBinding binding_header = ACommwidgetHeaderLeftbackRightxtBinding.bind(header);

      id = R.id.web_view;
      FrameLayout webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout, matching the type getRoot returns.
      return new FragmentPadUserProtocolBinding((LinearLayout) rootView, binding_header, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
