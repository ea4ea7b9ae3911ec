/*
 * Binds the setting_stu_layout tree, rooted in a LinearLayout, to fifteen child views. Most are
 * RelativeLayout or LinearLayout rows; the rest are a CheckBox, an ImageView and two TextViews.
 * inflate builds the tree and delegates to bind, which checks each ID in declaration order and
 * stops at the first absent one with a NullPointerException naming it. Only a complete set of
 * views reaches the private constructor, so code using this binding can touch any field without
 * null checks.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class SettingStuLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout clearRl;

  @NonNull
  public final RelativeLayout deactivateRl;

  @NonNull
  public final RelativeLayout devicesRl;

  /**
   * Held as a LinearLayout, unlike most of the other row fields here, so the view bearing
   * eye_protect_rl must be of that type.
   */
  @NonNull
  public final LinearLayout eyeProtectRl;

  @NonNull
  public final ImageView ivAboutArrow;

  @NonNull
  public final LinearLayout llNewVersion;

  @NonNull
  public final RelativeLayout loginoutRl;

  @NonNull
  public final RelativeLayout modifyRl;

  @NonNull
  public final LinearLayout myNoticeLl;

  /**
   * The CheckBox keeps its checked state inside the view; the binding only holds the reference and
   * never reads or sets it.
   */
  @NonNull
  public final CheckBox noticeCheck;

  @NonNull
  public final RelativeLayout playerSettingRl;

  @NonNull
  public final RelativeLayout rlLab;

  @NonNull
  public final TextView tvEyeProtectStatus;

  @NonNull
  public final RelativeLayout verisonRl;

  @NonNull
  public final TextView versionTv;

  /**
   * Receives views that bind has already confirmed are non-null and stores them unchanged. Nothing
   * outside the class can call it, which keeps the non-null guarantee.
   */
  private SettingStuLayoutBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout clearRl,
      @NonNull RelativeLayout deactivateRl, @NonNull RelativeLayout devicesRl,
      @NonNull LinearLayout eyeProtectRl, @NonNull ImageView ivAboutArrow,
      @NonNull LinearLayout llNewVersion, @NonNull RelativeLayout loginoutRl,
      @NonNull RelativeLayout modifyRl, @NonNull LinearLayout myNoticeLl,
      @NonNull CheckBox noticeCheck, @NonNull RelativeLayout playerSettingRl,
      @NonNull RelativeLayout rlLab, @NonNull TextView tvEyeProtectStatus,
      @NonNull RelativeLayout verisonRl, @NonNull TextView versionTv) {
    this.rootView = rootView;
    this.clearRl = clearRl;
    this.deactivateRl = deactivateRl;
    this.devicesRl = devicesRl;
    this.eyeProtectRl = eyeProtectRl;
    this.ivAboutArrow = ivAboutArrow;
    this.llNewVersion = llNewVersion;
    this.loginoutRl = loginoutRl;
    this.modifyRl = modifyRl;
    this.myNoticeLl = myNoticeLl;
    this.noticeCheck = noticeCheck;
    this.playerSettingRl = playerSettingRl;
    this.rlLab = rlLab;
    this.tvEyeProtectStatus = tvEyeProtectStatus;
    this.verisonRl = verisonRl;
    this.versionTv = versionTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root object that bind received, so it is still attached to the parent when
    // inflate was asked to attach it.
    return rootView;
  }

  @NonNull
  public static SettingStuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, the one combination that needs no container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingStuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the call returns the inflated root and not the parent; if a parent
    // is given, its LayoutParams are still applied.
    View root = inflater.inflate(R.layout.setting_stu_layout, parent, false);
    // The parent is dereferenced only here, so a null parent is allowed when attachToParent is
    // false and causes a NullPointerException when it is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingStuLayoutBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      // The fifteen checks run top to bottom. If fourteen views are present and only version_tv is
      // missing, every earlier lookup succeeds and the error names version_tv.
      RelativeLayout clearRl = ViewBindings.findChildViewById(rootView, R.id.clear_rl);
      if (clearRl == null) {
        id = R.id.clear_rl;
        break missingId;
      }
      RelativeLayout deactivateRl = ViewBindings.findChildViewById(rootView, R.id.deactivate_rl);
      if (deactivateRl == null) {
        id = R.id.deactivate_rl;
        break missingId;
      }
      RelativeLayout devicesRl = ViewBindings.findChildViewById(rootView, R.id.devices_rl);
      if (devicesRl == null) {
        id = R.id.devices_rl;
        break missingId;
      }
      LinearLayout eyeProtectRl = ViewBindings.findChildViewById(rootView, R.id.eye_protect_rl);
      if (eyeProtectRl == null) {
        id = R.id.eye_protect_rl;
        break missingId;
      }
      ImageView ivAboutArrow = ViewBindings.findChildViewById(rootView, R.id.iv_about_arrow);
      if (ivAboutArrow == null) {
        id = R.id.iv_about_arrow;
        break missingId;
      }
      LinearLayout llNewVersion = ViewBindings.findChildViewById(rootView, R.id.ll_new_version);
      if (llNewVersion == null) {
        id = R.id.ll_new_version;
        break missingId;
      }
      RelativeLayout loginoutRl = ViewBindings.findChildViewById(rootView, R.id.loginout_rl);
      if (loginoutRl == null) {
        id = R.id.loginout_rl;
        break missingId;
      }
      RelativeLayout modifyRl = ViewBindings.findChildViewById(rootView, R.id.modify_rl);
      if (modifyRl == null) {
        id = R.id.modify_rl;
        break missingId;
      }
      LinearLayout myNoticeLl = ViewBindings.findChildViewById(rootView, R.id.my_notice_ll);
      if (myNoticeLl == null) {
        id = R.id.my_notice_ll;
        break missingId;
      }
      CheckBox noticeCheck = ViewBindings.findChildViewById(rootView, R.id.notice_check);
      if (noticeCheck == null) {
        id = R.id.notice_check;
        break missingId;
      }
      RelativeLayout playerSettingRl = ViewBindings.findChildViewById(rootView, R.id.player_setting_rl);
      if (playerSettingRl == null) {
        id = R.id.player_setting_rl;
        break missingId;
      }
      RelativeLayout rlLab = ViewBindings.findChildViewById(rootView, R.id.rl_lab);
      if (rlLab == null) {
        id = R.id.rl_lab;
        break missingId;
      }
      TextView tvEyeProtectStatus = ViewBindings.findChildViewById(rootView, R.id.tv_eye_protect_status);
      if (tvEyeProtectStatus == null) {
        id = R.id.tv_eye_protect_status;
        break missingId;
      }
      RelativeLayout verisonRl = ViewBindings.findChildViewById(rootView, R.id.verison_rl);
      if (verisonRl == null) {
        id = R.id.verison_rl;
        break missingId;
      }
      TextView versionTv = ViewBindings.findChildViewById(rootView, R.id.version_tv);
      if (versionTv == null) {
        id = R.id.version_tv;
        break missingId;
      }
      // The unchecked cast assumes the layout root is a LinearLayout, which matches the declared
      // return type of getRoot.
      return new SettingStuLayoutBinding((LinearLayout) rootView, clearRl, deactivateRl, devicesRl,
          eyeProtectRl, ivAboutArrow, llNewVersion, loginoutRl, modifyRl, myNoticeLl, noticeCheck,
          playerSettingRl, rlLab, tvEyeProtectStatus, verisonRl, versionTv);
    }
    // Reached only through a break, so id is always assigned here. The message joins the fixed
    // prefix and the full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
