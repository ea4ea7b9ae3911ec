/*
 * Binds the layout_tip_popup_view layout, a LinearLayout root with one tip text. inflate creates
 * the root without attaching it, attaches it when asked and passes it to bind, which requires
 * tvTip and otherwise throws a NullPointerException naming that id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.briretix.student.lib.R;

/** Binding of layout layout_tip_popup_view (written by hand like the generated ones). */
public final class LayoutTipPopupViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTip;

  private LayoutTipPopupViewBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTipPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent layout params are built for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTipPopupViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the result as the inflated root; with attachToParent true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.layout_tip_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTipPopupViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assigned first so the failure path can report tvTip.
      id = R.id.tvTip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; another root type throws ClassCastException.
      return new LayoutTipPopupViewBinding((LinearLayout) rootView, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
