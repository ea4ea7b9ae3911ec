/*
 * Typed references for activity_privacy_content: a back icon, a header row with its title, a
 * FrameLayout that holds the web content, and an optional divider. bind requires every view except
 * the divider and throws a NullPointerException naming the first missing required ID.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ActivityPrivacyContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the layout has no divider, so callers must check it before use.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final RelativeLayout rlHeader;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final FrameLayout webview;

  private ActivityPrivacyContentBinding(@NonNull ConstraintLayout rootView, @Nullable View divider,
      @NonNull ImageView ivBack, @NonNull RelativeLayout rlHeader, @NonNull TextView tvTitle,
      @NonNull FrameLayout webview) {
    this.rootView = rootView;
    this.divider = divider;
    this.ivBack = ivBack;
    this.rlHeader = rlHeader;
    this.tvTitle = tvTitle;
    this.webview = webview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacyContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacyContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent's layout params apply, then added by hand when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_privacy_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacyContentBinding bind(@NonNull View rootView) {
    // Only the required lookups assign id. The divider lookup leaves id untouched and never breaks
    // out, so a missing divider can never cause the exception.
    int id;
    missingId: {
      // The divider is optional and may be absent from some layout variants
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider);

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rl_header;
      RelativeLayout rlHeader = ViewBindings.findChildViewById(rootView, id);
      if (rlHeader == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The webview field is a FrameLayout container, not a WebView itself.
      id = R.id.webview;
      FrameLayout webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      return new ActivityPrivacyContentBinding((ConstraintLayout) rootView, divider, ivBack,
          rlHeader, tvTitle, webview);
    }
    // The name has the "package:type/entry" form; a missing title, for example, ends in
    // ":id/tv_title".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
