/*
 * Gives typed access to the popup_add_class_student layout, a LinearLayout root with two
 * LinearLayout children found by id. Either inflate overload ends in bind. bind returns an
 * instance only if both children exist, and otherwise throws an exception naming the missing one.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class PopupAddClassStudentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addStudentInvite;

  @NonNull
  public final LinearLayout addStudentSearch;

  private PopupAddClassStudentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addStudentInvite, @NonNull LinearLayout addStudentSearch) {
    this.rootView = rootView;
    this.addStudentInvite = addStudentInvite;
    this.addStudentSearch = addStudentSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAddClassStudentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches; the view is added to parent by addView only when attachToParent
   * is true, so parent must be non-null then.
   */
  @NonNull
  public static PopupAddClassStudentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_add_class_student, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAddClassStudentBinding bind(@NonNull View rootView) {
    // Set before each lookup, so if add_student_invite is found but add_student_search is not, id
    // is R.id.add_student_search when the block is left.
    int id;
    missingId: {
      id = R.id.add_student_invite;
      LinearLayout addStudentInvite = ViewBindings.findChildViewById(rootView, id);
      if (addStudentInvite == null) {
        break missingId;
      }

      id = R.id.add_student_search;
      LinearLayout addStudentSearch = ViewBindings.findChildViewById(rootView, id);
      if (addStudentSearch == null) {
        break missingId;
      }

      return new PopupAddClassStudentBinding((LinearLayout) rootView, addStudentInvite,
          addStudentSearch);
    }
    // Reached only from a break; the resource name of the missing id goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
