/*
 * Holds typed references to the views of R.layout.fragment_phone_verify_phone_number, so callers
 * can reach them without repeated lookups. A caller gets an instance from inflate, which creates
 * the layout and passes its root to bind, or calls bind directly on a view tree that already
 * exists. bind resolves every field once and fails fast if any required view is absent. After
 * construction, every field is therefore non-null and fixed, since all are final.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentPhoneVerifyPhoneNumberBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final View divideLine;

  @NonNull
  public final ImageView ivClearPhone;

  @NonNull
  public final LinearLayout llVerify;

  @NonNull
  public final LinearLayout mAreaCodeRoot;

  @NonNull
  public final TextView mAreaCodeText;

  @NonNull
  public final TextView nextTv;

  @NonNull
  public final EditText phoneEt;

  @NonNull
  public final RelativeLayout rlPhoneContainer;

  @NonNull
  public final LinearLayout rlTop;

  @NonNull
  public final EditText securityCodeEt;

  @NonNull
  public final TextView securityCodetv;

  @NonNull
  public final TextView tvTitle;

  private FragmentPhoneVerifyPhoneNumberBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backImage, @NonNull View divideLine, @NonNull ImageView ivClearPhone,
      @NonNull LinearLayout llVerify, @NonNull LinearLayout mAreaCodeRoot,
      @NonNull TextView mAreaCodeText, @NonNull TextView nextTv, @NonNull EditText phoneEt,
      @NonNull RelativeLayout rlPhoneContainer, @NonNull LinearLayout rlTop,
      @NonNull EditText securityCodeEt, @NonNull TextView securityCodetv,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.divideLine = divideLine;
    this.ivClearPhone = ivClearPhone;
    this.llVerify = llVerify;
    this.mAreaCodeRoot = mAreaCodeRoot;
    this.mAreaCodeText = mAreaCodeText;
    this.nextTv = nextTv;
    this.phoneEt = phoneEt;
    this.rlPhoneContainer = rlPhoneContainer;
    this.rlTop = rlTop;
    this.securityCodeEt = securityCodeEt;
    this.securityCodetv = securityCodetv;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPhoneVerifyPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhoneVerifyPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching is wanted, because with true inflate would return the
    // parent rather than the layout root that bind needs. The parent is still passed so the root's
    // layout params are built for it.
    View root = inflater.inflate(R.layout.fragment_phone_verify_phone_number, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhoneVerifyPhoneNumberBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.backImage;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.divide_line;
      View divideLine = ViewBindings.findChildViewById(rootView, id);
      if (divideLine == null) {
        break missingId;
      }

      id = R.id.ivClearPhone;
      ImageView ivClearPhone = ViewBindings.findChildViewById(rootView, id);
      if (ivClearPhone == null) {
        break missingId;
      }

      id = R.id.llVerify;
      LinearLayout llVerify = ViewBindings.findChildViewById(rootView, id);
      if (llVerify == null) {
        break missingId;
      }

      id = R.id.mAreaCodeRoot;
      LinearLayout mAreaCodeRoot = ViewBindings.findChildViewById(rootView, id);
      if (mAreaCodeRoot == null) {
        break missingId;
      }

      id = R.id.mAreaCodeText;
      TextView mAreaCodeText = ViewBindings.findChildViewById(rootView, id);
      if (mAreaCodeText == null) {
        break missingId;
      }

      id = R.id.nextTv;
      TextView nextTv = ViewBindings.findChildViewById(rootView, id);
      if (nextTv == null) {
        break missingId;
      }

      id = R.id.phoneEt;
      EditText phoneEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneEt == null) {
        break missingId;
      }

      id = R.id.rlPhoneContainer;
      RelativeLayout rlPhoneContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlPhoneContainer == null) {
        break missingId;
      }

      id = R.id.rlTop;
      LinearLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.securityCodeEt;
      EditText securityCodeEt = ViewBindings.findChildViewById(rootView, id);
      if (securityCodeEt == null) {
        break missingId;
      }

      id = R.id.securityCodetv;
      TextView securityCodetv = ViewBindings.findChildViewById(rootView, id);
      if (securityCodetv == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast assumes the layout root is a
      // RelativeLayout and throws ClassCastException otherwise.
      return new FragmentPhoneVerifyPhoneNumberBinding((RelativeLayout) rootView, backImage,
          divideLine, ivClearPhone, llVerify, mAreaCodeRoot, mAreaCodeText, nextTv, phoneEt,
          rlPhoneContainer, rlTop, securityCodeEt, securityCodetv, tvTitle);
    }
    // getResourceName turns the int id into its full resource name, so the message names the view
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
