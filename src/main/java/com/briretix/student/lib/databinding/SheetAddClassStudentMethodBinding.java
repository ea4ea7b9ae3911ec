/*
 * Binds the sheet_add_class_student_method tree: a LinearLayout root with a FrameLayout close
 * control and two LinearLayout entries for inviting and searching. bind is the single place that
 * resolves and checks the three child IDs. Both inflate overloads end there, and the private
 * constructor only stores the views that bind proved present.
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

public final class SheetAddClassStudentMethodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout addStudentClose;

  /**
   * Kept as the row container itself; bind does not look into its children.
   */
  @NonNull
  public final LinearLayout addStudentInvite;

  @NonNull
  public final LinearLayout addStudentSearch;

  private SheetAddClassStudentMethodBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout addStudentClose, @NonNull LinearLayout addStudentInvite,
      @NonNull LinearLayout addStudentSearch) {
    this.rootView = rootView;
    this.addStudentClose = addStudentClose;
    this.addStudentInvite = addStudentInvite;
    this.addStudentSearch = addStudentSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetAddClassStudentMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): a detached root with no layout params taken
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetAddClassStudentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sheet_add_class_student_method, parent, false);
    // addView runs after inflation, so the root is appended as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetAddClassStudentMethodBinding bind(@NonNull View rootView) {
    // A missing child view records its ID and breaks out to the error below.
    int id;
    missingId: {
      FrameLayout addStudentClose = ViewBindings.findChildViewById(rootView, R.id.add_student_close);
      if (addStudentClose == null) {
        id = R.id.add_student_close;
        break missingId;
      }
      // Reached only after add_student_close was found. The order of these lookups decides which
      // ID an error reports when several are missing.
      LinearLayout addStudentInvite = ViewBindings.findChildViewById(rootView, R.id.add_student_invite);
      if (addStudentInvite == null) {
        id = R.id.add_student_invite;
        break missingId;
      }
      LinearLayout addStudentSearch = ViewBindings.findChildViewById(rootView, R.id.add_student_search);
      if (addStudentSearch == null) {
        id = R.id.add_student_search;
        break missingId;
      }
      return new SheetAddClassStudentMethodBinding((LinearLayout) rootView, addStudentClose,
          addStudentInvite, addStudentSearch);
    }
    // Builds the message from the root's Resources, so the thrown NullPointerException carries the
    // ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
