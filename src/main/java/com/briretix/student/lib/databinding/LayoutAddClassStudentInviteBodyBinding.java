/*
 * Binds the layout_add_class_student_invite_body layout, whose root must be a LinearLayout, to
 * five required child views held in final fields. Both inflate overloads end in bind, which can
 * also be called on a root inflated elsewhere. bind builds the instance only when every child is
 * found, and otherwise throws naming the first missing id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class LayoutAddClassStudentInviteBodyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addStudentInviteCode;

  @NonNull
  public final TextView addStudentInviteCopy;

  @NonNull
  public final LinearLayout addStudentInviteDetail;

  @NonNull
  public final TextView addStudentInviteSave;

  @NonNull
  public final Switch addStudentInviteSwitch;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private LayoutAddClassStudentInviteBodyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addStudentInviteCode, @NonNull TextView addStudentInviteCopy,
      @NonNull LinearLayout addStudentInviteDetail, @NonNull TextView addStudentInviteSave,
      @NonNull Switch addStudentInviteSwitch) {
    this.rootView = rootView;
    this.addStudentInviteCode = addStudentInviteCode;
    this.addStudentInviteCopy = addStudentInviteCopy;
    this.addStudentInviteDetail = addStudentInviteDetail;
    this.addStudentInviteSave = addStudentInviteSave;
    this.addStudentInviteSwitch = addStudentInviteSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAddClassStudentInviteBodyBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAddClassStudentInviteBodyBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent, while
    // parent still supplies layout params; attaching is done by hand below.
    View root = inflater.inflate(R.layout.layout_add_class_student_invite_body, parent, false);
    // With attachToParent true, parent must not be null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAddClassStudentInviteBodyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id pointing at the view that
      // failed; views are checked in this order.
      id = R.id.add_student_invite_code;
      TextView addStudentInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInviteCode == null) {
        break missingId;
      }

      id = R.id.add_student_invite_copy;
      TextView addStudentInviteCopy = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInviteCopy == null) {
        break missingId;
      }

      id = R.id.add_student_invite_detail;
      LinearLayout addStudentInviteDetail = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInviteDetail == null) {
        break missingId;
      }

      id = R.id.add_student_invite_save;
      TextView addStudentInviteSave = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInviteSave == null) {
        break missingId;
      }

      id = R.id.add_student_invite_switch;
      Switch addStudentInviteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInviteSwitch == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when all five
      // children exist.
      return new LayoutAddClassStudentInviteBodyBinding((LinearLayout) rootView,
          addStudentInviteCode, addStudentInviteCopy, addStudentInviteDetail, addStudentInviteSave,
          addStudentInviteSwitch);
    }
    // Example: if the first four views resolve but the switch does not, id still holds
    // add_student_invite_switch, and the message ends with that id's resource name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
