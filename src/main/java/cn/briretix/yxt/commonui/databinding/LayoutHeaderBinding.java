/*
 * Binding of the included layout_header layout: the views that include it bind it from their header view;
 * the including screens use nothing inside it, so the binding holds its root alone.
 */
package cn.briretix.yxt.commonui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutHeaderBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutHeaderBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutHeaderBinding bind(@NonNull View rootView) {
    return new LayoutHeaderBinding(rootView);
  }
}
