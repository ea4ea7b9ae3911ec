/*
 * Binds the sheet_add_class_student_invite tree, a LinearLayout root holding two FrameLayout
 * controls for going back and closing. inflate creates the tree and passes it to bind, which
 * resolves both IDs in order. It either returns a fully populated binding or throws.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class SheetAddClassStudentInviteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The popup layout also binds an add_student_back ID, as a LinearLayout; here the view must be a
   * FrameLayout or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout addStudentBack;

  @NonNull
  public final FrameLayout addStudentClose;

  private SheetAddClassStudentInviteBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout addStudentBack, @NonNull FrameLayout addStudentClose) {
    this.rootView = rootView;
    this.addStudentBack = addStudentBack;
    this.addStudentClose = addStudentClose;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetAddClassStudentInviteBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root element's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetAddClassStudentInviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_add_class_student_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetAddClassStudentInviteBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      // If both IDs are missing, only add_student_back is reported, because it is checked first.
      FrameLayout addStudentBack = ViewBindings.findChildViewById(rootView, R.id.add_student_back);
      if (addStudentBack == null) {
        id = R.id.add_student_back;
        break missingId;
      }
      FrameLayout addStudentClose = ViewBindings.findChildViewById(rootView, R.id.add_student_close);
      if (addStudentClose == null) {
        id = R.id.add_student_close;
        break missingId;
      }
      return new SheetAddClassStudentInviteBinding((LinearLayout) rootView, addStudentBack,
          addStudentClose);
    }
    // The id set just before the break decides which resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
