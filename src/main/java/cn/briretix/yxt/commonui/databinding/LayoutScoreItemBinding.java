/*
 * Binding of the included layout_score_item layout: the screens that include it bind it from the included view;
 * the including screens use nothing inside it, so the binding holds its root alone.
 */
package cn.briretix.yxt.commonui.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class LayoutScoreItemBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutScoreItemBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutScoreItemBinding bind(@NonNull View rootView) {
    return new LayoutScoreItemBinding(rootView);
  }
}
