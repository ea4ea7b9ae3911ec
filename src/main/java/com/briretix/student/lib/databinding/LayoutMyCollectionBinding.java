/*
 * Holds typed references to the views of the layout_my_collection layout: an ImageView, a
 * RecyclerView, a SwipeRefreshLayout, a RelativeLayout, a StateLayout and two TextViews. Each
 * inflate method builds the view tree and hands it to bind. bind resolves all seven children by
 * id, throws if any is missing, and passes them to the private constructor. As a result, every
 * public field is non-null once an instance exists.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.briretix.yxt.commonui.view.state.StateLayout;

import com.briretix.student.lib.R;

public final class LayoutMyCollectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageNoTip;

  @NonNull
  public final RecyclerView recycleViewCollection;

  @NonNull
  public final SwipeRefreshLayout refreshCollection;

  @NonNull
  public final RelativeLayout rlCollectionTip;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  private LayoutMyCollectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imageNoTip, @NonNull RecyclerView recycleViewCollection,
      @NonNull SwipeRefreshLayout refreshCollection, @NonNull RelativeLayout rlCollectionTip,
      @NonNull StateLayout slError, @NonNull TextView tv1, @NonNull TextView tv2) {
    this.rootView = rootView;
    this.imageNoTip = imageNoTip;
    this.recycleViewCollection = recycleViewCollection;
    this.refreshCollection = refreshCollection;
    this.rlCollectionTip = rlCollectionTip;
    this.slError = slError;
    this.tv1 = tv1;
    this.tv2 = tv2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMyCollectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMyCollectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params and is never attached here, so the call returns
    // the layout's own root; attaching, when asked, follows as a separate addView.
    View root = inflater.inflate(R.layout.layout_my_collection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMyCollectionBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    missingId: {
      id = R.id.image_no_tip;
      ImageView imageNoTip = ViewBindings.findChildViewById(rootView, id);
      if (imageNoTip == null) {
        break missingId;
      }

      // Resource ids keep the layout's spelling, such as recycleView_collection, while fields use
      // camel case, so renaming an id in the layout means changing the matching R.ViewId constant
      // here.
      id = R.id.recycleView_collection;
      RecyclerView recycleViewCollection = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewCollection == null) {
        break missingId;
      }

      id = R.id.refresh_collection;
      SwipeRefreshLayout refreshCollection = ViewBindings.findChildViewById(rootView, id);
      if (refreshCollection == null) {
        break missingId;
      }

      id = R.id.rl_collection_tip;
      RelativeLayout rlCollectionTip = ViewBindings.findChildViewById(rootView, id);
      if (rlCollectionTip == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      // The layout root must be a RelativeLayout; any other root class fails this cast after all
      // lookups succeed.
      return new LayoutMyCollectionBinding((RelativeLayout) rootView, imageNoTip,
          recycleViewCollection, refreshCollection, rlCollectionTip, slError, tv1, tv2);
    }
    // For example, if only tv2 is absent, the first six lookups pass, id holds R.id.tv2, and
    // the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
