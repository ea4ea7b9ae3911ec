/*
 * Binds the include_privacy_list_footer layout: its root LinearLayout, which is also exposed as
 * llPrivacyListFooter, and two TextViews below it. inflate inflates the layout and passes the root
 * to bind, which requires both text views and otherwise throws a NullPointerException naming the
 * first absent id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class IncludePrivacyListFooterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This field holds the same object as rootView, because bind passes the root for both, so
   * changes made through either affect one view.
   */
  @NonNull
  public final LinearLayout llPrivacyListFooter;

  @NonNull
  public final TextView tvPersonalInfoList;

  @NonNull
  public final TextView tvSdkShareList;

  private IncludePrivacyListFooterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout llPrivacyListFooter, @NonNull TextView tvPersonalInfoList,
      @NonNull TextView tvSdkShareList) {
    this.rootView = rootView;
    this.llPrivacyListFooter = llPrivacyListFooter;
    this.tvPersonalInfoList = tvPersonalInfoList;
    this.tvSdkShareList = tvSdkShareList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludePrivacyListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludePrivacyListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.include_privacy_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludePrivacyListFooterBinding bind(@NonNull View rootView) {
    // The root itself is the footer layout; each required child is looked up in turn and
    // the first missing one leaves the block with its id kept for the error below.
    int id;
    missingId: {
      // The root is cast up front rather than searched for, because findChildViewById looks only
      // below rootView. A root that is not a LinearLayout throws ClassCastException before any
      // lookup.
      LinearLayout llPrivacyListFooter = (LinearLayout) rootView;

      id = R.id.tv_personal_info_list;
      TextView tvPersonalInfoList = ViewBindings.findChildViewById(rootView, id);
      if (tvPersonalInfoList == null) {
        break missingId;
      }

      id = R.id.tv_sdk_share_list;
      TextView tvSdkShareList = ViewBindings.findChildViewById(rootView, id);
      if (tvSdkShareList == null) {
        break missingId;
      }

      return new IncludePrivacyListFooterBinding((LinearLayout) rootView, llPrivacyListFooter,
          tvPersonalInfoList, tvSdkShareList);
    }
    // If tv_personal_info_list is missing, tv_sdk_share_list is never checked, and only the first
    // name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
