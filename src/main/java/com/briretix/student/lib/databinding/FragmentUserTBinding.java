/*
 * Binds the children of the fragment_user_t layout to typed fields. inflate inflates the layout
 * and passes its root to bind, and bind looks up eighteen required children in a fixed order
 * before the private constructor stores them. An instance exists only if every child is found, so
 * callers may use any field without null checks; otherwise bind throws a NullPointerException
 * naming the first absent id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentUserTBinding implements ViewBinding {
  /**
   * The cast to LinearLayout happens in bind only after all eighteen lookups succeed, so a root of
   * another type fails at that final step.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both dividers are typed as plain View, so only View methods such as visibility changes are
   * available without a cast. Even so, bind requires them to exist like every other child.
   */
  @NonNull
  public final View dividerAfterReport;

  @NonNull
  public final View dividerBeforeTeaching;

  @NonNull
  public final LinearLayout llAccountSecurity;

  @NonNull
  public final LinearLayout llMyDownload;

  @NonNull
  public final LinearLayout llMyWeek;

  @NonNull
  public final LinearLayout llNetworkDetection;

  @NonNull
  public final LinearLayout llNewVersion;

  @NonNull
  public final LinearLayout llPersonalInfo;

  @NonNull
  public final LinearLayout llTeachingCenter;

  @NonNull
  public final LinearLayout llUserAbout;

  @NonNull
  public final LinearLayout llWorkSet;

  @NonNull
  public final LinearLayout myLabLl;

  @NonNull
  public final LinearLayout myNoticeLl;

  @NonNull
  public final LinearLayout myReportLl;

  /**
   * This is the only CheckBox here. Its checked state lives in the view, so reads through this
   * field always see the current state rather than a value captured at bind time.
   */
  @NonNull
  public final CheckBox noticeCheck;

  @NonNull
  public final TextView tvAccountSecuritySummary;

  @NonNull
  public final TextView tvLogout;

  @NonNull
  public final TextView tvVersion;

  /**
   * Only bind calls this, after null-checking each view. Argument order must match the call in
   * bind exactly, since most parameters share the LinearLayout type and a swap would still
   * compile.
   */
  private FragmentUserTBinding(@NonNull LinearLayout rootView, @NonNull View dividerAfterReport,
      @NonNull View dividerBeforeTeaching, @NonNull LinearLayout llAccountSecurity,
      @NonNull LinearLayout llMyDownload, @NonNull LinearLayout llMyWeek,
      @NonNull LinearLayout llNetworkDetection, @NonNull LinearLayout llNewVersion,
      @NonNull LinearLayout llPersonalInfo, @NonNull LinearLayout llTeachingCenter,
      @NonNull LinearLayout llUserAbout, @NonNull LinearLayout llWorkSet,
      @NonNull LinearLayout myLabLl, @NonNull LinearLayout myNoticeLl,
      @NonNull LinearLayout myReportLl, @NonNull CheckBox noticeCheck,
      @NonNull TextView tvAccountSecuritySummary, @NonNull TextView tvLogout,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.dividerAfterReport = dividerAfterReport;
    this.dividerBeforeTeaching = dividerBeforeTeaching;
    this.llAccountSecurity = llAccountSecurity;
    this.llMyDownload = llMyDownload;
    this.llMyWeek = llMyWeek;
    this.llNetworkDetection = llNetworkDetection;
    this.llNewVersion = llNewVersion;
    this.llPersonalInfo = llPersonalInfo;
    this.llTeachingCenter = llTeachingCenter;
    this.llUserAbout = llUserAbout;
    this.llWorkSet = llWorkSet;
    this.myLabLl = myLabLl;
    this.myNoticeLl = myNoticeLl;
    this.myReportLl = myReportLl;
    this.noticeCheck = noticeCheck;
    this.tvAccountSecuritySummary = tvAccountSecuritySummary;
    this.tvLogout = tvLogout;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserTBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params come only from the layout resource itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserTBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets parent supply the root's layout params.
    // addView then attaches only when asked, so the value given to bind is always the layout's own
    // root.
    View root = inflater.inflate(R.layout.fragment_user_t, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserTBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one leaves the block
    // with its id kept for the error below.
    int id;
    missingId: {
      id = R.id.divider_after_report;
      View dividerAfterReport = ViewBindings.findChildViewById(rootView, id);
      if (dividerAfterReport == null) {
        break missingId;
      }

      id = R.id.divider_before_teaching;
      View dividerBeforeTeaching = ViewBindings.findChildViewById(rootView, id);
      if (dividerBeforeTeaching == null) {
        break missingId;
      }

      id = R.id.ll_account_security;
      LinearLayout llAccountSecurity = ViewBindings.findChildViewById(rootView, id);
      if (llAccountSecurity == null) {
        break missingId;
      }

      id = R.id.ll_my_download;
      LinearLayout llMyDownload = ViewBindings.findChildViewById(rootView, id);
      if (llMyDownload == null) {
        break missingId;
      }

      id = R.id.ll_my_week;
      LinearLayout llMyWeek = ViewBindings.findChildViewById(rootView, id);
      if (llMyWeek == null) {
        break missingId;
      }

      id = R.id.ll_network_detection;
      LinearLayout llNetworkDetection = ViewBindings.findChildViewById(rootView, id);
      if (llNetworkDetection == null) {
        break missingId;
      }

      id = R.id.ll_new_version;
      LinearLayout llNewVersion = ViewBindings.findChildViewById(rootView, id);
      if (llNewVersion == null) {
        break missingId;
      }

      id = R.id.ll_personal_info;
      LinearLayout llPersonalInfo = ViewBindings.findChildViewById(rootView, id);
      if (llPersonalInfo == null) {
        break missingId;
      }

      id = R.id.ll_teaching_center;
      LinearLayout llTeachingCenter = ViewBindings.findChildViewById(rootView, id);
      if (llTeachingCenter == null) {
        break missingId;
      }

      id = R.id.ll_user_about;
      LinearLayout llUserAbout = ViewBindings.findChildViewById(rootView, id);
      if (llUserAbout == null) {
        break missingId;
      }

      // This id is camelCase in resources, unlike its snake_case neighbours, so it is looked up by
      // R.id.llWorkSet.
      id = R.id.llWorkSet;
      LinearLayout llWorkSet = ViewBindings.findChildViewById(rootView, id);
      if (llWorkSet == null) {
        break missingId;
      }

      id = R.id.my_lab_ll;
      LinearLayout myLabLl = ViewBindings.findChildViewById(rootView, id);
      if (myLabLl == null) {
        break missingId;
      }

      id = R.id.my_notice_ll;
      LinearLayout myNoticeLl = ViewBindings.findChildViewById(rootView, id);
      if (myNoticeLl == null) {
        break missingId;
      }

      id = R.id.my_report_ll;
      LinearLayout myReportLl = ViewBindings.findChildViewById(rootView, id);
      if (myReportLl == null) {
        break missingId;
      }

      id = R.id.notice_check;
      CheckBox noticeCheck = ViewBindings.findChildViewById(rootView, id);
      if (noticeCheck == null) {
        break missingId;
      }

      id = R.id.tv_account_security_summary;
      TextView tvAccountSecuritySummary = ViewBindings.findChildViewById(rootView, id);
      if (tvAccountSecuritySummary == null) {
        break missingId;
      }

      id = R.id.tv_logout;
      TextView tvLogout = ViewBindings.findChildViewById(rootView, id);
      if (tvLogout == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // All eighteen children are non-null here, and this return is the only exit from the block
      // that does not throw.
      return new FragmentUserTBinding((LinearLayout) rootView, dividerAfterReport,
          dividerBeforeTeaching, llAccountSecurity, llMyDownload, llMyWeek, llNetworkDetection,
          llNewVersion, llPersonalInfo, llTeachingCenter, llUserAbout, llWorkSet, myLabLl,
          myNoticeLl, myReportLl, noticeCheck, tvAccountSecuritySummary, tvLogout, tvVersion);
    }
    // Example: if every view up to ll_new_version is found but ll_personal_info is not, id holds
    // R.id.ll_personal_info, and the message ends with its package:id/ll_personal_info name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
