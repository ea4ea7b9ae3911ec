/*
 * Wraps the popup_add_class_student_invite layout, whose root is a LinearLayout, and exposes its
 * add_student_back child as a typed field. Both inflate overloads build the view tree and hand it
 * to bind, which looks up the child. The private constructor only stores what bind found, so every
 * instance holds non-null views.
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

public final class PopupAddClassStudentInviteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addStudentBack;

  private PopupAddClassStudentInviteBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addStudentBack) {
    this.rootView = rootView;
    this.addStudentBack = addStudentBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAddClassStudentInviteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupAddClassStudentInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, while a non-null parent still supplies
    // layout params. Attaching is done by hand on the next lines, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.popup_add_class_student_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAddClassStudentInviteBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      LinearLayout addStudentBack = ViewBindings.findChildViewById(rootView, R.id.add_student_back);
      if (addStudentBack == null) {
        id = R.id.add_student_back;
        break missingId;
      }
      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new PopupAddClassStudentInviteBinding((LinearLayout) rootView, addStudentBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
