/*
 * Binds the modify_userinfo_layout layout. inflate creates the view tree from the resource, and
 * bind resolves the eleven required children by id, in declaration order, into public final
 * fields. A binding exists only if every lookup succeeds; otherwise bind throws, naming the first
 * id not found. getRoot returns the LinearLayout that the lookups searched.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class ModifyUserinfoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout areaCodeRoot;

  @NonNull
  public final TextView areaCodeText;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final View divideLine;

  @NonNull
  public final EditText infoEt;

  @NonNull
  public final ImageView ivClearPhone;

  /**
   * Typed LinearLayout, so the view under rl_get_security_code must be a LinearLayout or subclass,
   * or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rlGetSecurityCode;

  /**
   * Held as a TextView, not a Button; bind casts the view under R.id.save to TextView.
   */
  @NonNull
  public final TextView save;

  @NonNull
  public final EditText securityCodeEt;

  @NonNull
  public final TextView securityCodeTv;

  @NonNull
  public final TextView titleName;

  /**
   * Private; only bind calls it, after all eleven views were found, so no field is ever null.
   */
  private ModifyUserinfoLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout areaCodeRoot, @NonNull TextView areaCodeText,
      @NonNull ImageView backImage, @NonNull View divideLine, @NonNull EditText infoEt,
      @NonNull ImageView ivClearPhone, @NonNull LinearLayout rlGetSecurityCode,
      @NonNull TextView save, @NonNull EditText securityCodeEt, @NonNull TextView securityCodeTv,
      @NonNull TextView titleName) {
    this.rootView = rootView;
    this.areaCodeRoot = areaCodeRoot;
    this.areaCodeText = areaCodeText;
    this.backImage = backImage;
    this.divideLine = divideLine;
    this.infoEt = infoEt;
    this.ivClearPhone = ivClearPhone;
    this.rlGetSecurityCode = rlGetSecurityCode;
    this.save = save;
    this.securityCodeEt = securityCodeEt;
    this.securityCodeTv = securityCodeTv;
    this.titleName = titleName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifyUserinfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, leaving the root without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyUserinfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the return value as the layout root rather than the parent; a given
    // parent only supplies layout params. Attaching with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.modify_userinfo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModifyUserinfoLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is overwritten before each lookup so that after a break it names the view that failed.
      // For example, if save is missing, the seven earlier lookups pass and id ends as R.id.save.
      id = R.id.area_code_root;
      LinearLayout areaCodeRoot = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeRoot == null) {
        break missingId;
      }

      id = R.id.area_code_text;
      TextView areaCodeText = ViewBindings.findChildViewById(rootView, id);
      if (areaCodeText == null) {
        break missingId;
      }

      id = R.id.back_image;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      // Target type is plain View, so any view class under divide_line is accepted.
      id = R.id.divide_line;
      View divideLine = ViewBindings.findChildViewById(rootView, id);
      if (divideLine == null) {
        break missingId;
      }

      id = R.id.info_et;
      EditText infoEt = ViewBindings.findChildViewById(rootView, id);
      if (infoEt == null) {
        break missingId;
      }

      id = R.id.ivClearPhone;
      ImageView ivClearPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPhone == null) {
        break missingId;
      }

      id = R.id.rl_get_security_code;
      LinearLayout rlGetSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (rlGetSecurityCode == null) {
        break missingId;
      }

      id = R.id.save;
      TextView save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.security_code_et;
      EditText securityCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeEt == null) {
        break missingId;
      }

      id = R.id.security_code_tv;
      TextView securityCodeTv = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeTv == null) {
        break missingId;
      }

      id = R.id.title_name;
      TextView titleName = ViewBindings.findChildViewById(rootView, id);
      if (titleName == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other root type throws ClassCastException here.
      return new ModifyUserinfoLayoutBinding((LinearLayout) rootView, areaCodeRoot, areaCodeText,
          backImage, divideLine, infoEt, ivClearPhone, rlGetSecurityCode, save, securityCodeEt,
          securityCodeTv, titleName);
    }
    // Only reached through a break; getResourceName turns the failing numeric id into its resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
