/*
 * Gives typed access to the dialog_homework_revise_option layout: two option rows, each with a
 * check image, and a close image inside a LinearLayout root. inflate creates the tree and calls
 * bind. bind resolves the five children by id and either constructs the binding or throws a
 * NullPointerException naming the first id not found.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class DialogHomeworkReviseOptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The check images come in a pair matching the two rows; the binding does not keep them in sync,
   * so the caller sets which one shows as selected.
   */
  @NonNull
  public final ImageView ivCheckNeed;

  @NonNull
  public final ImageView ivCheckNo;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final LinearLayout rowReviseNeed;

  @NonNull
  public final LinearLayout rowReviseNo;

  private DialogHomeworkReviseOptionBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCheckNeed, @NonNull ImageView ivCheckNo, @NonNull ImageView ivClose,
      @NonNull LinearLayout rowReviseNeed, @NonNull LinearLayout rowReviseNo) {
    this.rootView = rootView;
    this.ivCheckNeed = ivCheckNeed;
    this.ivCheckNo = ivCheckNo;
    this.ivClose = ivClose;
    this.rowReviseNeed = rowReviseNeed;
    this.rowReviseNo = rowReviseNo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeworkReviseOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHomeworkReviseOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning this layout's root rather than the parent. addView below
    // then attaches it, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_homework_revise_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHomeworkReviseOptionBinding bind(@NonNull View rootView) {
    int id;
    // Ids here match the field names exactly, e.g. R.id.ivCheckNeed; the first null lookup
    // breaks out with id still set to it.
    missingId: {
      id = R.id.ivCheckNeed;
      ImageView ivCheckNeed = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckNeed == null) {
        break missingId;
      }

      id = R.id.ivCheckNo;
      ImageView ivCheckNo = ViewBindings.findChildViewById(rootView, id);
      if (ivCheckNo == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.rowReviseNeed;
      LinearLayout rowReviseNeed = ViewBindings.findChildViewById(rootView, id);
      if (rowReviseNeed == null) {
        break missingId;
      }

      id = R.id.rowReviseNo;
      LinearLayout rowReviseNo = ViewBindings.findChildViewById(rootView, id);
      if (rowReviseNo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all five lookups succeed.
      return new DialogHomeworkReviseOptionBinding((LinearLayout) rootView, ivCheckNeed, ivCheckNo,
          ivClose, rowReviseNeed, rowReviseNo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
