/*
 * Binds the layout_verification_code_login layout. inflate turns the resource into a view tree,
 * and bind fetches each required child by id in a fixed order. bind either returns a binding whose
 * eleven public fields all point into that tree or throws with the name of the first id it could
 * not find. getRoot returns the LinearLayout the lookups ran under, which is what a caller adds to
 * a container.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class LayoutVerificationCodeLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btVerifyCodeLogin;

  @NonNull
  public final EditText etVerifyCodePhone;

  @NonNull
  public final EditText etVerifyCodeSecurityCode;

  @NonNull
  public final ImageView ivVerifyCodeSecurityImage;

  /**
   * Typed as a plain View, so any view class under line_usernmae is accepted. Every other field is
   * cast in bind and throws ClassCastException on a type mismatch.
   */
  @NonNull
  public final View lineUsernmae;

  @NonNull
  public final LinearLayout llVerifyCodeAreaCodeRoot;

  /**
   * Declared as a TextView; bind casts the view under ll_verify_code_area_code_text to TextView,
   * so the layout must hold a TextView or subclass there.
   */
  @NonNull
  public final TextView llVerifyCodeAreaCodeText;

  /**
   * Held as an ImageView; bind casts the view under tv_verify_code_clear_name to ImageView, so
   * TextView methods are not available on this field.
   */
  @NonNull
  public final ImageView tvVerifyCodeClearName;

  @NonNull
  public final TextView tvVerifyCodeJoinClass;

  @NonNull
  public final TextView tvVerifyCodeSecurityCode;

  @NonNull
  public final TextView tvVerifyCodeUsernameLogin;

  /**
   * Private and reached only from bind, once all eleven lookups have returned non-null views.
   */
  private LayoutVerificationCodeLoginBinding(@NonNull LinearLayout rootView,
      @NonNull Button btVerifyCodeLogin, @NonNull EditText etVerifyCodePhone,
      @NonNull EditText etVerifyCodeSecurityCode, @NonNull ImageView ivVerifyCodeSecurityImage,
      @NonNull View lineUsernmae, @NonNull LinearLayout llVerifyCodeAreaCodeRoot,
      @NonNull TextView llVerifyCodeAreaCodeText, @NonNull ImageView tvVerifyCodeClearName,
      @NonNull TextView tvVerifyCodeJoinClass, @NonNull TextView tvVerifyCodeSecurityCode,
      @NonNull TextView tvVerifyCodeUsernameLogin) {
    this.rootView = rootView;
    this.btVerifyCodeLogin = btVerifyCodeLogin;
    this.etVerifyCodePhone = etVerifyCodePhone;
    this.etVerifyCodeSecurityCode = etVerifyCodeSecurityCode;
    this.ivVerifyCodeSecurityImage = ivVerifyCodeSecurityImage;
    this.lineUsernmae = lineUsernmae;
    this.llVerifyCodeAreaCodeRoot = llVerifyCodeAreaCodeRoot;
    this.llVerifyCodeAreaCodeText = llVerifyCodeAreaCodeText;
    this.tvVerifyCodeClearName = tvVerifyCodeClearName;
    this.tvVerifyCodeJoinClass = tvVerifyCodeJoinClass;
    this.tvVerifyCodeSecurityCode = tvVerifyCodeSecurityCode;
    this.tvVerifyCodeUsernameLogin = tvVerifyCodeUsernameLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVerificationCodeLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container; the caller
    // supplies them when adding it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVerificationCodeLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's own root, not the parent, which bind
    // needs. Attaching is done by hand below and needs a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.layout_verification_code_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVerificationCodeLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id at the failing view. For
      // example, if only et_verify_code_phone is absent, bt_verify_code_login passes, id becomes
      // R.id.et_verify_code_phone, and the block is left there.
      id = R.id.bt_verify_code_login;
      Button btVerifyCodeLogin = ViewBindings.findChildViewById(rootView, id);
      if (btVerifyCodeLogin == null) {
        break missingId;
      }

      id = R.id.et_verify_code_phone;
      EditText etVerifyCodePhone = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyCodePhone == null) {
        break missingId;
      }

      id = R.id.et_verify_code_security_code;
      EditText etVerifyCodeSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (etVerifyCodeSecurityCode == null) {
        break missingId;
      }

      id = R.id.iv_verify_code_security_image;
      ImageView ivVerifyCodeSecurityImage = ViewBindings.findChildViewById(rootView, id);
      if (ivVerifyCodeSecurityImage == null) {
        break missingId;
      }

      id = R.id.line_usernmae;
      View lineUsernmae = ViewBindings.findChildViewById(rootView, id);
      if (lineUsernmae == null) {
        break missingId;
      }

      id = R.id.ll_verify_code_area_code_root;
      LinearLayout llVerifyCodeAreaCodeRoot = ViewBindings.findChildViewById(rootView, id);
      if (llVerifyCodeAreaCodeRoot == null) {
        break missingId;
      }

      id = R.id.ll_verify_code_area_code_text;
      TextView llVerifyCodeAreaCodeText = ViewBindings.findChildViewById(rootView, id);
      if (llVerifyCodeAreaCodeText == null) {
        break missingId;
      }

      id = R.id.tv_verify_code_clear_name;
      ImageView tvVerifyCodeClearName = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyCodeClearName == null) {
        break missingId;
      }

      id = R.id.tv_verify_code_join_class;
      TextView tvVerifyCodeJoinClass = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyCodeJoinClass == null) {
        break missingId;
      }

      id = R.id.tv_verify_code_security_code;
      TextView tvVerifyCodeSecurityCode = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyCodeSecurityCode == null) {
        break missingId;
      }

      id = R.id.tv_verify_code_username_login;
      TextView tvVerifyCodeUsernameLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvVerifyCodeUsernameLogin == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if bind was given a view that is not a
      // LinearLayout.
      return new LayoutVerificationCodeLoginBinding((LinearLayout) rootView, btVerifyCodeLogin,
          etVerifyCodePhone, etVerifyCodeSecurityCode, ivVerifyCodeSecurityImage, lineUsernmae,
          llVerifyCodeAreaCodeRoot, llVerifyCodeAreaCodeText, tvVerifyCodeClearName,
          tvVerifyCodeJoinClass, tvVerifyCodeSecurityCode, tvVerifyCodeUsernameLogin);
    }
    // Only reached through a break; the message carries the resource name of id, so the failing
    // view can be identified from the stack trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
