/*
 * Wraps one inflated item_add_class_student view tree so callers reach its avatar, checkbox,
 * divider, three text views and inner row layout through typed fields instead of repeated lookups.
 * Both inflate overloads end in bind, which looks up every child by id in a fixed order and calls
 * the private constructor only after all are found, so a binding never exists with a missing view.
 * The root must be a LinearLayout, and every field is final and set once, so a binding stays tied
 * to the one view tree it was built from.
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

import cn.briretix.yxt.commonui.view.CircleImage;

import com.briretix.student.lib.R;

public final class ItemAddClassStudentBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot under the ViewBinding contract; it is typed
   * LinearLayout because bind casts the root to that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImage addStudentAvatar;

  @NonNull
  public final CheckBox addStudentCheck;

  @NonNull
  public final View addStudentDivider;

  @NonNull
  public final TextView addStudentLogin;

  @NonNull
  public final TextView addStudentMobile;

  @NonNull
  public final TextView addStudentName;

  @NonNull
  public final LinearLayout addStudentRow;

  private ItemAddClassStudentBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImage addStudentAvatar, @NonNull CheckBox addStudentCheck,
      @NonNull View addStudentDivider, @NonNull TextView addStudentLogin,
      @NonNull TextView addStudentMobile, @NonNull TextView addStudentName,
      @NonNull LinearLayout addStudentRow) {
    this.rootView = rootView;
    this.addStudentAvatar = addStudentAvatar;
    this.addStudentCheck = addStudentCheck;
    this.addStudentDivider = addStudentDivider;
    this.addStudentLogin = addStudentLogin;
    this.addStudentMobile = addStudentMobile;
    this.addStudentName = addStudentName;
    this.addStudentRow = addStudentRow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddClassStudentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned root gets no layout params from a container and is attached
    // nowhere, so the caller must add getRoot() to a view group itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddClassStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater build layout params from the
    // parent without attaching, so bind always receives the layout root rather than the parent;
    // when attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.item_add_class_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddClassStudentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is a single failure exit: each lookup stores its id first, so after a
    // break, id holds the first view not found, e.g. a missing add_student_check leaves id at that
    // value and the message ends with its name in package:id/add_student_check form.
    missingId: {
      id = R.id.add_student_avatar;
      CircleImage addStudentAvatar = ViewBindings.findChildViewById(rootView, id);
      if (addStudentAvatar == null) {
        break missingId;
      }

      id = R.id.add_student_check;
      CheckBox addStudentCheck = ViewBindings.findChildViewById(rootView, id);
      if (addStudentCheck == null) {
        break missingId;
      }

      id = R.id.add_student_divider;
      View addStudentDivider = ViewBindings.findChildViewById(rootView, id);
      if (addStudentDivider == null) {
        break missingId;
      }

      id = R.id.add_student_login;
      TextView addStudentLogin = ViewBindings.findChildViewById(rootView, id);
      if (addStudentLogin == null) {
        break missingId;
      }

      id = R.id.add_student_mobile;
      TextView addStudentMobile = ViewBindings.findChildViewById(rootView, id);
      if (addStudentMobile == null) {
        break missingId;
      }

      id = R.id.add_student_name;
      TextView addStudentName = ViewBindings.findChildViewById(rootView, id);
      if (addStudentName == null) {
        break missingId;
      }

      id = R.id.add_student_row;
      LinearLayout addStudentRow = ViewBindings.findChildViewById(rootView, id);
      if (addStudentRow == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new ItemAddClassStudentBinding((LinearLayout) rootView, addStudentAvatar,
          addStudentCheck, addStudentDivider, addStudentLogin, addStudentMobile, addStudentName,
          addStudentRow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
