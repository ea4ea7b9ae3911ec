/*
 * Holds references to the views of the fragment_my_order_layout layout so callers can reach them
 * without looking them up again. Both inflate methods build the view tree and pass its root to
 * bind. bind finds each view by id and checks that every required one exists, and only then does
 * it create the immutable holder through the private constructor. Two image views are optional and
 * may be null. Any other missing view stops binding with a NullPointerException naming the first
 * absent id, and the root itself must be a RelativeLayout.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class FragmentMyOrderLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed through getRoot; every public field is a view found
   * beneath it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backRl;

  /**
   * May be null, because bind does not require a bt_back view; check before use.
   */
  @Nullable
  public final ImageView btBack;

  @NonNull
  public final FrameLayout flOrderPay;

  /**
   * May be null for the same reason as btBack: bind looks up the image id without checking the
   * result.
   */
  @Nullable
  public final ImageView image;

  @NonNull
  public final TextView noDataTv;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlOrderContainer;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final StateLayout slError;

  @NonNull
  public final TextView title;

  /**
   * Private so that instances come only from bind, after every required view has been found
   * non-null.
   */
  private FragmentMyOrderLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backRl, @Nullable ImageView btBack, @NonNull FrameLayout flOrderPay,
      @Nullable ImageView image, @NonNull TextView noDataTv, @NonNull RecyclerView recycleView,
      @NonNull SwipeRefreshLayout refreshLayout, @NonNull RelativeLayout rlOrderContainer,
      @NonNull RelativeLayout rlTop, @NonNull StateLayout slError, @NonNull TextView title) {
    this.rootView = rootView;
    this.backRl = backRl;
    this.btBack = btBack;
    this.flOrderPay = flOrderPay;
    this.image = image;
    this.noDataTv = noDataTv;
    this.recycleView = recycleView;
    this.refreshLayout = refreshLayout;
    this.rlOrderContainer = rlOrderContainer;
    this.rlTop = rlTop;
    this.slError = slError;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMyOrderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // attaches it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyOrderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and then adds the view with addView, so root stays
    // the layout's own root, which bind needs. When attachToParent is true, parent must not be
    // null or addView throws.
    View root = inflater.inflate(R.layout.fragment_my_order_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMyOrderLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // id is set before each lookup, so a break leaves id holding exactly the id that was not
    // found. Example: if back_rl is found but fl_order_pay is not, id ends as R.id.fl_order_pay
    // and the later views are never searched.
    missingId: {
      id = R.id.back_rl;
      RelativeLayout backRl = ViewBindings.findChildViewById(rootView, id);
      if (backRl == null) {
        break missingId;
      }

      // Optional view, may be absent.
      ImageView btBack = ViewBindings.findChildViewById(rootView, R.id.bt_back);

      id = R.id.fl_order_pay;
      FrameLayout flOrderPay = ViewBindings.findChildViewById(rootView, id);
      if (flOrderPay == null) {
        break missingId;
      }

      // Optional view, may be absent.
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);

      id = R.id.no_data_tv;
      TextView noDataTv = ViewBindings.findChildViewById(rootView, id);
      if (noDataTv == null) {
        break missingId;
      }

      id = R.id.recycleView;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rlOrderContainer;
      RelativeLayout rlOrderContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlOrderContainer == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.sl_error;
      StateLayout slError = ViewBindings.findChildViewById(rootView, id);
      if (slError == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root passed to bind is not a RelativeLayout.
      return new FragmentMyOrderLayoutBinding((RelativeLayout) rootView, backRl, btBack, flOrderPay,
          image, noDataTv, recycleView, refreshLayout, rlOrderContainer, rlTop, slError, title);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name,
    // so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
