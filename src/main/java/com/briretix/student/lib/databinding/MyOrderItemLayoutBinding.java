/*
 * Wraps the my_order_item_layout view tree in an object with one final field per view. The tree is
 * a LinearLayout root with order time, status and price, a product RecyclerView, and several
 * action text views. inflate builds the tree and hands it to bind. bind looks up fifteen children
 * by id in a fixed order and also exposes the root itself as the root field. If any lookup returns
 * null, it throws with the name of the first missing id.
 */
package com.briretix.student.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.briretix.student.lib.R;

public final class MyOrderItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancleOrderTv;

  @NonNull
  public final RecyclerView content;

  @NonNull
  public final TextView deleteOrderTv;

  @NonNull
  public final TextView instanlyPay;

  @NonNull
  public final TextView orderPrice;

  @NonNull
  public final TextView orderStatusTv;

  @NonNull
  public final TextView orderTimeTv;

  @NonNull
  public final TextView pickupOrder;

  @NonNull
  public final ImageView priceIcon;

  @NonNull
  public final RelativeLayout priceRoot;

  @NonNull
  public final TextView priceUnit;

  @NonNull
  public final TextView productDetail;

  /**
   * Refers to the same object as rootView, so root and getRoot() return the same LinearLayout; it
   * is filled from a cast, not an id lookup.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final TextView tvContract;

  @NonNull
  public final TextView tvModifyAddress;

  @NonNull
  public final TextView tvViewLogistics;

  /**
   * Private, so instances come only from bind with every view present; the constructor only stores
   * references.
   */
  private MyOrderItemLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView cancleOrderTv,
      @NonNull RecyclerView content, @NonNull TextView deleteOrderTv,
      @NonNull TextView instanlyPay, @NonNull TextView orderPrice, @NonNull TextView orderStatusTv,
      @NonNull TextView orderTimeTv, @NonNull TextView pickupOrder, @NonNull ImageView priceIcon,
      @NonNull RelativeLayout priceRoot, @NonNull TextView priceUnit,
      @NonNull TextView productDetail, @NonNull LinearLayout root, @NonNull TextView tvContract,
      @NonNull TextView tvModifyAddress, @NonNull TextView tvViewLogistics) {
    this.rootView = rootView;
    this.cancleOrderTv = cancleOrderTv;
    this.content = content;
    this.deleteOrderTv = deleteOrderTv;
    this.instanlyPay = instanlyPay;
    this.orderPrice = orderPrice;
    this.orderStatusTv = orderStatusTv;
    this.orderTimeTv = orderTimeTv;
    this.pickupOrder = pickupOrder;
    this.priceIcon = priceIcon;
    this.priceRoot = priceRoot;
    this.priceUnit = priceUnit;
    this.productDetail = productDetail;
    this.root = root;
    this.tvContract = tvContract;
    this.tvModifyAddress = tvModifyAddress;
    this.tvViewLogistics = tvViewLogistics;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attachment, so the root gets no layout params from a
   * container.
   */
  @NonNull
  public static MyOrderItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * LayoutInflater is always called with attach set to false: parent only shapes the layout
   * params, and addView is done here when attachToParent is true, so parent must not be null in
   * that case.
   */
  @NonNull
  public static MyOrderItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.my_order_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyOrderItemLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being searched; a break leaves it pointing at the view that was not found.
    int id;
    missingId: {
      // Each lookup is followed by a null check that breaks out of the labelled block; for
      // example, a tree lacking order_price stops with id set to R.id.order_price, leaving
      // order_status_tv and the later views unsearched.
      id = R.id.cancle_order_tv;
      TextView cancleOrderTv = ViewBindings.findChildViewById(rootView, id);
      if (cancleOrderTv == null) {
        break missingId;
      }

      id = R.id.content;
      // The view found under this id is cast to the declared RecyclerView type, so a view of
      // another type here fails with a ClassCastException rather than the missing-id error.
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.delete_order_tv;
      TextView deleteOrderTv = ViewBindings.findChildViewById(rootView, id);
      if (deleteOrderTv == null) {
        break missingId;
      }

      id = R.id.instanly_pay;
      TextView instanlyPay = ViewBindings.findChildViewById(rootView, id);
      if (instanlyPay == null) {
        break missingId;
      }

      id = R.id.order_price;
      TextView orderPrice = ViewBindings.findChildViewById(rootView, id);
      if (orderPrice == null) {
        break missingId;
      }

      id = R.id.order_status_tv;
      TextView orderStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (orderStatusTv == null) {
        break missingId;
      }

      id = R.id.order_time_tv;
      TextView orderTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (orderTimeTv == null) {
        break missingId;
      }

      id = R.id.pickup_order;
      TextView pickupOrder = ViewBindings.findChildViewById(rootView, id);
      if (pickupOrder == null) {
        break missingId;
      }

      id = R.id.price_icon;
      ImageView priceIcon = ViewBindings.findChildViewById(rootView, id);
      if (priceIcon == null) {
        break missingId;
      }

      id = R.id.price_root;
      RelativeLayout priceRoot = ViewBindings.findChildViewById(rootView, id);
      if (priceRoot == null) {
        break missingId;
      }

      id = R.id.price_unit;
      TextView priceUnit = ViewBindings.findChildViewById(rootView, id);
      if (priceUnit == null) {
        break missingId;
      }

      id = R.id.product_detail;
      TextView productDetail = ViewBindings.findChildViewById(rootView, id);
      if (productDetail == null) {
        break missingId;
      }

      // The root needs no lookup or null check; the cast throws a ClassCastException if rootView
      // is not a LinearLayout, before the remaining three lookups run.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.tv_contract;
      TextView tvContract = ViewBindings.findChildViewById(rootView, id);
      if (tvContract == null) {
        break missingId;
      }

      id = R.id.tv_modify_address;
      TextView tvModifyAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvModifyAddress == null) {
        break missingId;
      }

      id = R.id.tv_view_logistics;
      TextView tvViewLogistics = ViewBindings.findChildViewById(rootView, id);
      if (tvViewLogistics == null) {
        break missingId;
      }

      // rootView is cast again here and passed alongside root, so both fields hold the same view.
      return new MyOrderItemLayoutBinding((LinearLayout) rootView, cancleOrderTv, content,
          deleteOrderTv, instanlyPay, orderPrice, orderStatusTv, orderTimeTv, pickupOrder,
          priceIcon, priceRoot, priceUnit, productDetail, root, tvContract, tvModifyAddress,
          tvViewLogistics);
    }
    // Reached only via a break; the id is turned into its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
