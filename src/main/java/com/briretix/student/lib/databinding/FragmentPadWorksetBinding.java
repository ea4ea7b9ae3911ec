/*
 * Binds the fragment_pad_workset layout: an included header held as a nested binding, two radio
 * buttons with their RadioGroup, two row containers, a Switch and a hint TextView. Callers get an
 * instance from inflate, or from bind on an existing root. bind finds every child in a fixed order
 * and only then calls the private constructor, so all fields are non-null. The first missing id,
 * or a root that is not a RelativeLayout, ends binding with an exception.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class FragmentPadWorksetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the nested binding built from the commHeader view, not the view itself.
   */
  @NonNull
  public final ACommwidgetHeaderLeftbackRightxtBinding commHeader;

  @NonNull
  public final RadioButton rbReviseNeed;

  @NonNull
  public final RadioButton rbReviseNo;

  @NonNull
  public final RadioGroup rgRevise;

  @NonNull
  public final RelativeLayout rlRevise;

  @NonNull
  public final RelativeLayout rlScore;

  @NonNull
  public final Switch switchScore;

  @NonNull
  public final TextView tvReviseHint;

  private FragmentPadWorksetBinding(@NonNull RelativeLayout rootView,
      @NonNull ACommwidgetHeaderLeftbackRightxtBinding commHeader,
      @NonNull RadioButton rbReviseNeed, @NonNull RadioButton rbReviseNo,
      @NonNull RadioGroup rgRevise, @NonNull RelativeLayout rlRevise,
      @NonNull RelativeLayout rlScore, @NonNull Switch switchScore,
      @NonNull TextView tvReviseHint) {
    this.rootView = rootView;
    this.commHeader = commHeader;
    this.rbReviseNeed = rbReviseNeed;
    this.rbReviseNo = rbReviseNo;
    this.rgRevise = rgRevise;
    this.rlRevise = rlRevise;
    this.rlScore = rlScore;
    this.switchScore = switchScore;
    this.tvReviseHint = tvReviseHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPadWorksetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached, so the returned view is its own root. With attachToParent
   * true it is then added to parent, which must not be null in that case.
   */
  @NonNull
  public static FragmentPadWorksetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pad_workset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPadWorksetBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The header lookup comes first, and its nested binding is built at once, before any of the
      // remaining views are checked.
      id = R.id.commHeader;
      View commHeader = ViewBindings.findChildViewById(rootView, id);
      if (commHeader == null) {
        break missingId;
      }
      ACommwidgetHeaderLeftbackRightxtBinding binding_commHeader = ACommwidgetHeaderLeftbackRightxtBinding.bind(commHeader);

      // Each later lookup sets id before searching. If rgRevise were absent, the break would leave
      // id set to rgRevise and the message would name it, and rlRevise and the views after it
      // would never be checked.
      id = R.id.rbReviseNeed;
      RadioButton rbReviseNeed = ViewBindings.findChildViewById(rootView, id);
      if (rbReviseNeed == null) {
        break missingId;
      }

      id = R.id.rbReviseNo;
      RadioButton rbReviseNo = ViewBindings.findChildViewById(rootView, id);
      if (rbReviseNo == null) {
        break missingId;
      }

      id = R.id.rgRevise;
      RadioGroup rgRevise = ViewBindings.findChildViewById(rootView, id);
      if (rgRevise == null) {
        break missingId;
      }

      id = R.id.rlRevise;
      RelativeLayout rlRevise = ViewBindings.findChildViewById(rootView, id);
      if (rlRevise == null) {
        break missingId;
      }

      id = R.id.rlScore;
      RelativeLayout rlScore = ViewBindings.findChildViewById(rootView, id);
      if (rlScore == null) {
        break missingId;
      }

      id = R.id.switchScore;
      Switch switchScore = ViewBindings.findChildViewById(rootView, id);
      if (switchScore == null) {
        break missingId;
      }

      id = R.id.tvReviseHint;
      TextView tvReviseHint = ViewBindings.findChildViewById(rootView, id);
      if (tvReviseHint == null) {
        break missingId;
      }

      // All eight parts exist at this point, and the cast makes RelativeLayout a requirement for
      // the root.
      return new FragmentPadWorksetBinding((RelativeLayout) rootView, binding_commHeader,
          rbReviseNeed, rbReviseNo, rgRevise, rlRevise, rlScore, switchScore, tvReviseHint);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
