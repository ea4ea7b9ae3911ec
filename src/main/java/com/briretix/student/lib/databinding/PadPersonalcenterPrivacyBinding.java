/*
 * Binds the pad_personalcenter_privacy layout, a RelativeLayout root with a shared header and a
 * FrameLayout, to typed fields. The header is not held as a plain view but wrapped in its own
 * ACommwidgetHeaderLeftbackRightxtBinding. So bind resolves it in two steps, and any failure
 * inside the header comes from that binding's bind.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class PadPersonalcenterPrivacyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the binding built from the commHeader view, not the view itself.
   */
  @NonNull
  public final ACommwidgetHeaderLeftbackRightxtBinding commHeader;

  @NonNull
  public final FrameLayout webview;

  private PadPersonalcenterPrivacyBinding(@NonNull RelativeLayout rootView,
      @NonNull ACommwidgetHeaderLeftbackRightxtBinding commHeader,
      @NonNull FrameLayout webview) {
    this.rootView = rootView;
    this.commHeader = commHeader;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PadPersonalcenterPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PadPersonalcenterPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.pad_personalcenter_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PadPersonalcenterPrivacyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.commHeader;
      // Found as a plain View first, because only its presence is checked here; its children are
      // resolved by the nested bind on the next line.
      View commHeader = ViewBindings.findChildViewById(rootView, id);
      if (commHeader == null) {
        break missingId;
      }
      // Runs before webview is looked up, so a failure inside the header is raised before a
      // missing webview would be reported.
      ACommwidgetHeaderLeftbackRightxtBinding binding_commHeader = ACommwidgetHeaderLeftbackRightxtBinding.bind(commHeader);

      id = R.id.webview;
      FrameLayout webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new PadPersonalcenterPrivacyBinding((RelativeLayout) rootView, binding_commHeader,
          webview);
    }
    // Reached only through a break, with id naming either commHeader or webview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
