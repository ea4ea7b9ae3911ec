/*
 * Connects the dialog_consultant_qr layout to ten typed fields: close, QR code and status images;
 * a button row and a pay-title row; and texts for the title, guide, pay title, save-QR and
 * go-study actions. Either inflate method produces the view tree and passes it to bind. bind
 * resolves each child by id and builds the binding through the private constructor, or throws
 * naming the first id it could not find. getRoot returns the ConstraintLayout root.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class DialogConsultantQrBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivQrcode;

  @NonNull
  public final ImageView ivStatus;

  /**
   * Layout rows are bound as well as individual texts, so a caller can hide a row as a unit.
   */
  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llPayTitle;

  @NonNull
  public final TextView tvGoStudy;

  @NonNull
  public final TextView tvGuide;

  @NonNull
  public final TextView tvPayTitle;

  @NonNull
  public final TextView tvSaveQr;

  @NonNull
  public final TextView tvTitle;

  private DialogConsultantQrBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivClose,
      @NonNull ImageView ivQrcode, @NonNull ImageView ivStatus, @NonNull LinearLayout llButtons,
      @NonNull LinearLayout llPayTitle, @NonNull TextView tvGoStudy, @NonNull TextView tvGuide,
      @NonNull TextView tvPayTitle, @NonNull TextView tvSaveQr, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivQrcode = ivQrcode;
    this.ivStatus = ivStatus;
    this.llButtons = llButtons;
    this.llPayTitle = llPayTitle;
    this.tvGoStudy = tvGoStudy;
    this.tvGuide = tvGuide;
    this.tvPayTitle = tvPayTitle;
    this.tvSaveQr = tvSaveQr;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Parentless form: the root is returned detached and without parent layout params.
   */
  @NonNull
  public static DialogConsultantQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConsultantQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, because it would then return parent instead of this root.
    // Attaching is left to addView, which requires a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_consultant_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConsultantQrBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so a break reports exactly the view that failed.
    int id;
    // Ten checks run in declaration order. For example, if iv_status and tv_title are both absent,
    // the exception names iv_status, because the first null breaks out of the block immediately.
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_qrcode;
      ImageView ivQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }

      id = R.id.iv_status;
      ImageView ivStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivStatus == null) {
        break missingId;
      }

      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.ll_pay_title;
      LinearLayout llPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (llPayTitle == null) {
        break missingId;
      }

      id = R.id.tv_go_study;
      TextView tvGoStudy = ViewBindings.findChildViewById(rootView, id);
      if (tvGoStudy == null) {
        break missingId;
      }

      id = R.id.tv_guide;
      TextView tvGuide = ViewBindings.findChildViewById(rootView, id);
      if (tvGuide == null) {
        break missingId;
      }

      id = R.id.tv_pay_title;
      TextView tvPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTitle == null) {
        break missingId;
      }

      id = R.id.tv_save_qr;
      TextView tvSaveQr = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveQr == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout comes after every lookup, so a wrong root type surfaces as
      // ClassCastException only when all children are present.
      return new DialogConsultantQrBinding((ConstraintLayout) rootView, ivClose, ivQrcode,
          ivStatus, llButtons, llPayTitle, tvGoStudy, tvGuide, tvPayTitle, tvSaveQr, tvTitle);
    }
    // Turns the int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
