/*
 * Binds the layout_live_connect_setting_dialog layout: a LinearLayout root with a nested linear
 * layout, a check box, and cancel and save texts. The inflate overloads inflate the root without
 * attaching it, add it to parent if asked, and call bind. bind checks llLiveConnect,
 * cbLiveConnect, tvCancel and tvSave in that order and throws a NullPointerException naming the
 * first one not found.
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
import com.briretix.student.lib.R;

/** Binding of layout layout_live_connect_setting_dialog (written by hand like the generated ones). */
public final class LayoutLiveConnectSettingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llLiveConnect;

  @NonNull
  public final CheckBox cbLiveConnect;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSave;

  private LayoutLiveConnectSettingDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llLiveConnect, @NonNull CheckBox cbLiveConnect, @NonNull TextView tvCancel, @NonNull TextView tvSave) {
    this.rootView = rootView;
    this.llLiveConnect = llLiveConnect;
    this.cbLiveConnect = cbLiveConnect;
    this.tvCancel = tvCancel;
    this.tvSave = tvSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLiveConnectSettingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater builds no layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLiveConnectSettingDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the inflated root and bind never receives
    // parent.
    View root = inflater.inflate(R.layout.layout_live_connect_setting_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLiveConnectSettingDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.llLiveConnect;
      LinearLayout llLiveConnect = ViewBindings.findChildViewById(rootView, id);
      if (llLiveConnect == null) {
        break missingId;
      }

      // Searched from the root like the others, so it is found whether or not it sits inside
      // llLiveConnect.
      id = R.id.cbLiveConnect;
      CheckBox cbLiveConnect = ViewBindings.findChildViewById(rootView, id);
      if (cbLiveConnect == null) {
        break missingId;
      }

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // Reached only with all four views present; the cast throws ClassCastException for a root
      // that is not a LinearLayout.
      return new LayoutLiveConnectSettingDialogBinding((LinearLayout) rootView, llLiveConnect, cbLiveConnect, tvCancel, tvSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
