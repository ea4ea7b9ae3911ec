/*
 * Holds typed references to the views of the fragment_material_detail layout, one of which,
 * clDesc, may legitimately be missing. inflate builds the tree and passes the root to bind. bind
 * looks up clDesc without any check, then looks up seven required views in order and throws naming
 * the first absent one. A completed lookup yields a binding whose root is exposed by getRoot.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class FragmentMaterialDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only field that can be null, because bind stores whatever the lookup returned. Callers
   * must check it before use.
   */
  @Nullable
  public final ConstraintLayout clDesc;

  @NonNull
  public final ConstraintLayout clList;

  @NonNull
  public final ImageView ivCollect;

  @NonNull
  public final LinearLayout llOrder;

  @NonNull
  public final RecyclerView rvMaterial;

  /**
   * Found and stored like the other required views; its type is checked only by the cast on
   * assignment.
   */
  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView tvCollect;

  @NonNull
  public final TextView tvDesc;

  private FragmentMaterialDetailBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout clDesc, @NonNull ConstraintLayout clList,
      @NonNull ImageView ivCollect, @NonNull LinearLayout llOrder,
      @NonNull RecyclerView rvMaterial, @NonNull StateLayout slError, @NonNull TextView tvCollect,
      @NonNull TextView tvDesc) {
    this.rootView = rootView;
    this.clDesc = clDesc;
    this.clList = clList;
    this.ivCollect = ivCollect;
    this.llOrder = llOrder;
    this.rvMaterial = rvMaterial;
    this.slError = slError;
    this.tvCollect = tvCollect;
    this.tvDesc = tvDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaterialDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaterialDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to addView below, which requires parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_material_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaterialDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The optional lookup does not set id, so a missing clDesc never reaches the throw. id is
    // first assigned for cl_list and each later lookup overwrites it, so the error names the first
    // absent required view, for example cl_list before tv_desc.
    missingId: {
      // Optional view: may be absent in some layout variants.
      ConstraintLayout clDesc = ViewBindings.findChildViewById(rootView, R.id.cl_desc);

      id = R.id.cl_list;
      ConstraintLayout clList = ViewBindings.findChildViewById(rootView, id);
      if (clList == null) {
        break missingId;
      }

      id = R.id.iv_collect;
      ImageView ivCollect = ViewBindings.findChildViewById(rootView, id);
      if (ivCollect == null) {
        break missingId;
      }

      id = R.id.ll_order;
      LinearLayout llOrder = ViewBindings.findChildViewById(rootView, id);
      if (llOrder == null) {
        break missingId;
      }

      id = R.id.rv_material;
      RecyclerView rvMaterial = ViewBindings.findChildViewById(rootView, id);
      if (rvMaterial == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.tv_collect;
      TextView tvCollect = ViewBindings.findChildViewById(rootView, id);
      if (tvCollect == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      // Reached only after all seven required lookups succeed. clDesc is passed through as is,
      // possibly null, and the unchecked root cast fails with a ClassCastException if the root is
      // not a ConstraintLayout.
      return new FragmentMaterialDetailBinding((ConstraintLayout) rootView, clDesc, clList,
          ivCollect, llOrder, rvMaterial, slError, tvCollect, tvDesc);
    }
    // Resolves the failed id to its resource name for the message, so it shows a name such as the
    // cl_list id rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
