/*
 * Gives typed access to the views of R.layout.fragment_setting_lab: two Switch toggles,
 * switchNewLive and switchUseChromium, each in its own LinearLayout row, plus a back area and a
 * top bar. A caller gets an instance from inflate, which creates the layout and passes its root to
 * bind, or from bind on an existing tree. bind either finds all eight views and returns a binding
 * whose fields are all non-null, or throws naming the first missing view.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentSettingLabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout llNewLive;

  @NonNull
  public final LinearLayout llUseChromium;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final Switch switchNewLive;

  @NonNull
  public final Switch switchUseChromium;

  @NonNull
  public final TextView tvBack;

  private FragmentSettingLabBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout llNewLive, @NonNull LinearLayout llUseChromium,
      @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlTop, @NonNull Switch switchNewLive,
      @NonNull Switch switchUseChromium, @NonNull TextView tvBack) {
    this.rootView = rootView;
    this.image = image;
    this.llNewLive = llNewLive;
    this.llUseChromium = llUseChromium;
    this.rlBack = rlBack;
    this.rlTop = rlTop;
    this.switchNewLive = switchNewLive;
    this.switchUseChromium = switchUseChromium;
    this.tvBack = tvBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingLabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingLabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so the result is the layout root that bind needs. When
    // attachToParent is true, the root is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_setting_lab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingLabBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ll_new_live;
      LinearLayout llNewLive = ViewBindings.findChildViewById(rootView, id);
      if (llNewLive == null) {
        break missingId;
      }

      id = R.id.ll_use_chromium;
      LinearLayout llUseChromium = ViewBindings.findChildViewById(rootView, id);
      if (llUseChromium == null) {
        break missingId;
      }

      id = R.id.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.switch_new_live;
      Switch switchNewLive = ViewBindings.findChildViewById(rootView, id);
      if (switchNewLive == null) {
        break missingId;
      }

      id = R.id.switch_use_chromium;
      Switch switchUseChromium = ViewBindings.findChildViewById(rootView, id);
      if (switchUseChromium == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new FragmentSettingLabBinding((ConstraintLayout) rootView, image, llNewLive,
          llUseChromium, rlBack, rlTop, switchNewLive, switchUseChromium, tvBack);
    }
    // Resolves the failing id to its resource name so the exception text identifies the view. For
    // example, a layout without switch_new_live reports that view's resource name rather than a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
