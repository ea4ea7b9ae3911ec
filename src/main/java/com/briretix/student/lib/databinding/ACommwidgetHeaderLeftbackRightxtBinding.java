/*
 * Binding of the included a_commwidget_header_leftback_rightxt layout: the views that include it bind it from their header view;
 * the including screens use nothing inside it, so the binding holds its root alone.
 */
package com.briretix.student.lib.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ACommwidgetHeaderLeftbackRightxtBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ACommwidgetHeaderLeftbackRightxtBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ACommwidgetHeaderLeftbackRightxtBinding bind(@NonNull View rootView) {
    return new ACommwidgetHeaderLeftbackRightxtBinding(rootView);
  }
}
