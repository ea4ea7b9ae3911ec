/*
 * Binds the views of the dialog_modify_phone_shr layout to typed final fields, so callers reach
 * the button, the two EditTexts, the RelativeLayout and the TextView without their own lookups.
 * Both inflate overloads end in bind. bind checks every child id in a fixed order and either
 * builds the object or throws an exception naming the first id it could not find. Once an instance
 * exists, getRoot returns the FrameLayout root and all five child fields are non-null.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class DialogModifyPhoneShrBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnSubmita;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final RelativeLayout rlGetSecurityCode;

  @NonNull
  public final EditText securityCodeEt;

  @NonNull
  public final TextView securityCodeTv;

  private DialogModifyPhoneShrBinding(@NonNull FrameLayout rootView, @NonNull Button btnSubmita,
      @NonNull EditText phoneEt, @NonNull RelativeLayout rlGetSecurityCode,
      @NonNull EditText securityCodeEt, @NonNull TextView securityCodeTv) {
    this.rootView = rootView;
    this.btnSubmita = btnSubmita;
    this.phoneEt = phoneEt;
    this.rlGetSecurityCode = rlGetSecurityCode;
    this.securityCodeEt = securityCodeEt;
    this.securityCodeTv = securityCodeTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogModifyPhoneShrBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout attributes are not turned into LayoutParams until
    // the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogModifyPhoneShrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets parent supply layout params, and inflate
    // then returns the new root rather than parent. Attaching is done afterwards by addView, so
    // parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_modify_phone_shr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogModifyPhoneShrBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id set to
    // the view that was not found.
    missingId: {
      id = R.id.btn_submita;
      Button btnSubmita = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmita == null) {
        break missingId;
      }

      id = R.id.phone_et;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.rl_get_security_code;
      RelativeLayout rlGetSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (rlGetSecurityCode == null) {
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

      return new DialogModifyPhoneShrBinding((FrameLayout) rootView, btnSubmita, phoneEt,
          rlGetSecurityCode, securityCodeEt, securityCodeTv);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the exception
    // message names the missing view and not just a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
