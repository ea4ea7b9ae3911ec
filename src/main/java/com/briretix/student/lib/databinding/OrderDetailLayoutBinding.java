/*
 * Holds typed references to the views of the order_detail_layout resource so callers can reach
 * them without repeated id lookups. Control runs one way: either inflate overload ends in bind,
 * bind looks up every required child of the root, and only when all are found does it call the
 * private constructor. Every field is final and set once in the constructor, so a binding never
 * changes which views it points at. A binding built from a view tree that lacks any required id is
 * never returned; bind throws instead.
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

/**
 * Implements ViewBinding, so getRoot is the only member the interface requires. Every other public
 * member is a direct handle to a child view of the same inflated tree.
 */
public final class OrderDetailLayoutBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object passed to bind, cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout backRoot;

  /**
   * Declared as a plain View, unlike its neighbours, so the layout may use any view class for this
   * id without breaking the cast in bind.
   */
  @NonNull
  public final View bottomBarDivider;

  @NonNull
  public final ImageView btBack;

  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final RelativeLayout cancleOrderRl;

  /**
   * Typed as the androidx RecyclerView. The view behind this id must be that class or a subclass,
   * or bind fails with a ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final RecyclerView content;

  @NonNull
  public final TextView courseConsultant;

  @NonNull
  public final ImageView courseConsultantQrCode;

  @NonNull
  public final LinearLayout courseConsultantRoot;

  @NonNull
  public final RelativeLayout courseContainer;

  @NonNull
  public final ImageView imageStatus;

  @NonNull
  public final ImageView ivContractTipArrow;

  @NonNull
  public final ImageView ivCopy;

  @NonNull
  public final LinearLayout llContractTip;

  @NonNull
  public final LinearLayout llDeliveryTime;

  @NonNull
  public final LinearLayout llGroupStatus;

  @NonNull
  public final LinearLayout llJumpPickupDetail;

  @NonNull
  public final LinearLayout llLogisticsAndPickupDetail;

  @NonNull
  public final LinearLayout llLogisticsCompany;

  @NonNull
  public final LinearLayout llLogisticsDeliverDetail;

  @NonNull
  public final LinearLayout llLogisticsDetail;

  @NonNull
  public final LinearLayout llLogisticsOrPickup;

  @NonNull
  public final LinearLayout llLogisticsTrackingNumber;

  @NonNull
  public final LinearLayout llLogisticsUserName;

  @NonNull
  public final LinearLayout llLogisticsUserPhoneNumber;

  @NonNull
  public final LinearLayout llOrderNumber;

  @NonNull
  public final LinearLayout llPickupDetail;

  @NonNull
  public final LinearLayout llPickupDetailPicked;

  @NonNull
  public final LinearLayout llPickupPhoneNumber;

  @NonNull
  public final LinearLayout llPickupPickTime;

  @NonNull
  public final LinearLayout llPickupRemark;

  @NonNull
  public final LinearLayout llPickupType;

  @NonNull
  public final LinearLayout llPickupWorkTime;

  @NonNull
  public final LinearLayout llPositionDetail;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final TextView orderAmount;

  @NonNull
  public final TextView orderCreateTime;

  /**
   * Found below the root by its own id, so it is a separate view from the RelativeLayout that
   * getRoot returns.
   */
  @NonNull
  public final LinearLayout orderDetailRoot;

  @NonNull
  public final TextView orderDiscount;

  @NonNull
  public final LinearLayout orderDiscountRoot;

  @NonNull
  public final TextView orderNumber;

  @NonNull
  public final TextView orderRealPayments;

  @NonNull
  public final TextView orderStatusTv;

  @NonNull
  public final RelativeLayout payOrderRl;

  @NonNull
  public final TextView payTv;

  @NonNull
  public final RelativeLayout rl;

  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout rlBottomChangeAddress;

  @NonNull
  public final RelativeLayout rlBottomContract;

  @NonNull
  public final RelativeLayout rlBottomViewLogistics;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView ttPickupDetail;

  @NonNull
  public final TextView tvBottomChangeAddress;

  @NonNull
  public final TextView tvBottomContract;

  @NonNull
  public final TextView tvBottomViewLogistics;

  @NonNull
  public final TextView tvContractTip;

  @NonNull
  public final TextView tvContractTipAction;

  @NonNull
  public final TextView tvDeliveryTime;

  @NonNull
  public final TextView tvGroupStatus;

  @NonNull
  public final TextView tvLogisticsCompany;

  @NonNull
  public final TextView tvLogisticsOrPickup;

  @NonNull
  public final TextView tvLogisticsTrackingNumber;

  @NonNull
  public final TextView tvLogisticsUserName;

  @NonNull
  public final TextView tvLogisticsUserPhoneNumber;

  @NonNull
  public final TextView tvPickupPhoneNumber;

  @NonNull
  public final TextView tvPickupPickTime;

  @NonNull
  public final TextView tvPickupRemark;

  @NonNull
  public final TextView tvPickupType;

  @NonNull
  public final TextView tvPickupWorkTime;

  @NonNull
  public final TextView tvPositionAddress;

  @NonNull
  public final TextView tvPositionDistricts;

  @NonNull
  public final TextView tvRemainder;

  /**
   * Private, so the only way in is bind after every lookup has succeeded. Many parameters share a
   * type, so two swapped TextView or LinearLayout arguments would still compile but wire the wrong
   * widget to a field. The order here must match the call in bind argument for argument.
   */
  private OrderDetailLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout backRoot, @NonNull View bottomBarDivider, @NonNull ImageView btBack,
      @NonNull TextView cancelTv, @NonNull RelativeLayout cancleOrderRl,
      @NonNull RecyclerView content, @NonNull TextView courseConsultant,
      @NonNull ImageView courseConsultantQrCode, @NonNull LinearLayout courseConsultantRoot,
      @NonNull RelativeLayout courseContainer, @NonNull ImageView imageStatus,
      @NonNull ImageView ivContractTipArrow, @NonNull ImageView ivCopy,
      @NonNull LinearLayout llContractTip, @NonNull LinearLayout llDeliveryTime,
      @NonNull LinearLayout llGroupStatus, @NonNull LinearLayout llJumpPickupDetail,
      @NonNull LinearLayout llLogisticsAndPickupDetail, @NonNull LinearLayout llLogisticsCompany,
      @NonNull LinearLayout llLogisticsDeliverDetail, @NonNull LinearLayout llLogisticsDetail,
      @NonNull LinearLayout llLogisticsOrPickup, @NonNull LinearLayout llLogisticsTrackingNumber,
      @NonNull LinearLayout llLogisticsUserName, @NonNull LinearLayout llLogisticsUserPhoneNumber,
      @NonNull LinearLayout llOrderNumber, @NonNull LinearLayout llPickupDetail,
      @NonNull LinearLayout llPickupDetailPicked, @NonNull LinearLayout llPickupPhoneNumber,
      @NonNull LinearLayout llPickupPickTime, @NonNull LinearLayout llPickupRemark,
      @NonNull LinearLayout llPickupType, @NonNull LinearLayout llPickupWorkTime,
      @NonNull LinearLayout llPositionDetail, @NonNull LinearLayout llStatus,
      @NonNull TextView orderAmount, @NonNull TextView orderCreateTime,
      @NonNull LinearLayout orderDetailRoot, @NonNull TextView orderDiscount,
      @NonNull LinearLayout orderDiscountRoot, @NonNull TextView orderNumber,
      @NonNull TextView orderRealPayments, @NonNull TextView orderStatusTv,
      @NonNull RelativeLayout payOrderRl, @NonNull TextView payTv, @NonNull RelativeLayout rl,
      @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlBottom,
      @NonNull RelativeLayout rlBottomChangeAddress, @NonNull RelativeLayout rlBottomContract,
      @NonNull RelativeLayout rlBottomViewLogistics, @NonNull TextView title,
      @NonNull TextView ttPickupDetail, @NonNull TextView tvBottomChangeAddress,
      @NonNull TextView tvBottomContract, @NonNull TextView tvBottomViewLogistics,
      @NonNull TextView tvContractTip, @NonNull TextView tvContractTipAction,
      @NonNull TextView tvDeliveryTime, @NonNull TextView tvGroupStatus,
      @NonNull TextView tvLogisticsCompany, @NonNull TextView tvLogisticsOrPickup,
      @NonNull TextView tvLogisticsTrackingNumber, @NonNull TextView tvLogisticsUserName,
      @NonNull TextView tvLogisticsUserPhoneNumber, @NonNull TextView tvPickupPhoneNumber,
      @NonNull TextView tvPickupPickTime, @NonNull TextView tvPickupRemark,
      @NonNull TextView tvPickupType, @NonNull TextView tvPickupWorkTime,
      @NonNull TextView tvPositionAddress, @NonNull TextView tvPositionDistricts,
      @NonNull TextView tvRemainder) {
    // The root is stored apart from the public fields because callers reach it through getRoot,
    // which returns the RelativeLayout type instead of plain View.
    this.rootView = rootView;
    this.backRoot = backRoot;
    this.bottomBarDivider = bottomBarDivider;
    this.btBack = btBack;
    this.cancelTv = cancelTv;
    this.cancleOrderRl = cancleOrderRl;
    this.content = content;
    this.courseConsultant = courseConsultant;
    this.courseConsultantQrCode = courseConsultantQrCode;
    this.courseConsultantRoot = courseConsultantRoot;
    this.courseContainer = courseContainer;
    this.imageStatus = imageStatus;
    this.ivContractTipArrow = ivContractTipArrow;
    this.ivCopy = ivCopy;
    this.llContractTip = llContractTip;
    this.llDeliveryTime = llDeliveryTime;
    this.llGroupStatus = llGroupStatus;
    this.llJumpPickupDetail = llJumpPickupDetail;
    this.llLogisticsAndPickupDetail = llLogisticsAndPickupDetail;
    this.llLogisticsCompany = llLogisticsCompany;
    this.llLogisticsDeliverDetail = llLogisticsDeliverDetail;
    this.llLogisticsDetail = llLogisticsDetail;
    this.llLogisticsOrPickup = llLogisticsOrPickup;
    this.llLogisticsTrackingNumber = llLogisticsTrackingNumber;
    this.llLogisticsUserName = llLogisticsUserName;
    this.llLogisticsUserPhoneNumber = llLogisticsUserPhoneNumber;
    this.llOrderNumber = llOrderNumber;
    this.llPickupDetail = llPickupDetail;
    this.llPickupDetailPicked = llPickupDetailPicked;
    this.llPickupPhoneNumber = llPickupPhoneNumber;
    this.llPickupPickTime = llPickupPickTime;
    this.llPickupRemark = llPickupRemark;
    this.llPickupType = llPickupType;
    this.llPickupWorkTime = llPickupWorkTime;
    this.llPositionDetail = llPositionDetail;
    this.llStatus = llStatus;
    this.orderAmount = orderAmount;
    this.orderCreateTime = orderCreateTime;
    this.orderDetailRoot = orderDetailRoot;
    this.orderDiscount = orderDiscount;
    this.orderDiscountRoot = orderDiscountRoot;
    this.orderNumber = orderNumber;
    this.orderRealPayments = orderRealPayments;
    this.orderStatusTv = orderStatusTv;
    this.payOrderRl = payOrderRl;
    this.payTv = payTv;
    this.rl = rl;
    this.rlBack = rlBack;
    this.rlBottom = rlBottom;
    this.rlBottomChangeAddress = rlBottomChangeAddress;
    this.rlBottomContract = rlBottomContract;
    this.rlBottomViewLogistics = rlBottomViewLogistics;
    this.title = title;
    this.ttPickupDetail = ttPickupDetail;
    this.tvBottomChangeAddress = tvBottomChangeAddress;
    this.tvBottomContract = tvBottomContract;
    this.tvBottomViewLogistics = tvBottomViewLogistics;
    this.tvContractTip = tvContractTip;
    this.tvContractTipAction = tvContractTipAction;
    this.tvDeliveryTime = tvDeliveryTime;
    this.tvGroupStatus = tvGroupStatus;
    this.tvLogisticsCompany = tvLogisticsCompany;
    this.tvLogisticsOrPickup = tvLogisticsOrPickup;
    this.tvLogisticsTrackingNumber = tvLogisticsTrackingNumber;
    this.tvLogisticsUserName = tvLogisticsUserName;
    this.tvLogisticsUserPhoneNumber = tvLogisticsUserPhoneNumber;
    this.tvPickupPhoneNumber = tvPickupPhoneNumber;
    this.tvPickupPickTime = tvPickupPickTime;
    this.tvPickupRemark = tvPickupRemark;
    this.tvPickupType = tvPickupType;
    this.tvPickupWorkTime = tvPickupWorkTime;
    this.tvPositionAddress = tvPositionAddress;
    this.tvPositionDistricts = tvPositionDistricts;
    this.tvRemainder = tvRemainder;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower RelativeLayout return type. Callers of this
   * class get the concrete type without casting, while code that only knows ViewBinding still sees
   * a View.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for a screen that sets the root as its own content. No parent is involved, so
   * nothing is attached.
   */
  @NonNull
  public static OrderDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means LayoutInflater has no parent from which to build layout params.
    // Layout attributes on the root element are therefore not applied until the view is added to
    // some container.
    return inflate(inflater, null, false);
  }

  /**
   * Full form. The parent, when given, supplies layout params for the root. attachToParent decides
   * whether the new root is also added to that parent.
   */
  @NonNull
  public static OrderDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when the caller asked to attach. With attachToRoot true,
    // LayoutInflater returns the parent rather than the inflated root, and bind would then look
    // for children under the wrong view.
    View root = inflater.inflate(R.layout.order_detail_layout, parent, false);
    // When attachToParent is true, parent must be non-null. This branch calls addView on it with
    // no null check.
    if (attachToParent) {
      // Attaching is done by hand after inflating so that root stays the layout's own top view.
      // The parent receives it with the layout params the inflater built from that parent.
      parent.addView(root);
    }
    // Binding runs after any attach. If a required child is missing, bind throws, but the root has
    // already been added to the parent by then.
    return bind(root);
  }

  /**
   * Works on any view tree, not only one made by inflate here. A tree inflated elsewhere from the
   * same layout can be wrapped too. The root must be a RelativeLayout and must contain all 73
   * required child ids below it.
   */
  @NonNull
  public static OrderDetailLayoutBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one not found is reported by its resource name.
    int id;
    // A labeled block stands in for an early exit. Any failed lookup breaks out of the block with
    // id still set to the id that failed. Falling off the end never happens, because the block
    // ends in a return, so code after the block runs only on failure.
    missingId: {
      // Each step sets id before the lookup so that, on a break, the error path knows which id was
      // being searched. Moving the assignment after the lookup would make the message name the
      // previous view.
      id = R.id.back_root;
      // findChildViewById searches the views below rootView and returns null when no view has this
      // id. Its result is cast to the declared local type, so a view with the right id but a
      // different class throws ClassCastException here instead of taking the missing-id path.
      RelativeLayout backRoot = ViewBindings.findChildViewById(rootView, id);
      // A null result ends the whole lookup at once. Views after this one are never searched, so
      // only the first missing id in this fixed order is ever reported.
      if (backRoot == null) {
        break missingId;
      }

      // The local is typed View to match the field, so this lookup can only fail by returning
      // null, never by a class mismatch.
      id = R.id.bottom_bar_divider;
      View bottomBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarDivider == null) {
        break missingId;
      }

      id = R.id.bt_back;
      ImageView btBack = ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.cancel_tv;
      TextView cancelTv = ViewBindings.findChildViewById(rootView, id);
      if (cancelTv == null) {
        break missingId;
      }

      // The id constant is spelled as it stands in the resources. The field name follows that
      // spelling, so a search for either finds the other.
      id = R.id.cancle_order_rl;
      RelativeLayout cancleOrderRl = ViewBindings.findChildViewById(rootView, id);
      if (cancleOrderRl == null) {
        break missingId;
      }

      // The RecyclerView found here is handed over exactly as it appears in the tree. Nothing in
      // this class sets up its layout manager or adapter.
      id = R.id.content;
      RecyclerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.course_consultant;
      TextView courseConsultant = ViewBindings.findChildViewById(rootView, id);
      if (courseConsultant == null) {
        break missingId;
      }

      id = R.id.course_consultant_qr_code;
      ImageView courseConsultantQrCode = ViewBindings.findChildViewById(rootView, id);
      if (courseConsultantQrCode == null) {
        break missingId;
      }

      id = R.id.course_consultant_root;
      LinearLayout courseConsultantRoot = ViewBindings.findChildViewById(rootView, id);
      if (courseConsultantRoot == null) {
        break missingId;
      }

      // Lookups run in the same order as the constructor's parameters. When two views are missing,
      // the one listed earlier here is the one named in the exception.
      id = R.id.course_container;
      RelativeLayout courseContainer = ViewBindings.findChildViewById(rootView, id);
      if (courseContainer == null) {
        break missingId;
      }

      id = R.id.image_status;
      ImageView imageStatus = ViewBindings.findChildViewById(rootView, id);
      if (imageStatus == null) {
        break missingId;
      }

      id = R.id.iv_contract_tip_arrow;
      ImageView ivContractTipArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivContractTipArrow == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      ImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ll_contract_tip;
      LinearLayout llContractTip = ViewBindings.findChildViewById(rootView, id);
      if (llContractTip == null) {
        break missingId;
      }

      id = R.id.ll_delivery_time;
      LinearLayout llDeliveryTime = ViewBindings.findChildViewById(rootView, id);
      if (llDeliveryTime == null) {
        break missingId;
      }

      id = R.id.ll_group_status;
      LinearLayout llGroupStatus = ViewBindings.findChildViewById(rootView, id);
      if (llGroupStatus == null) {
        break missingId;
      }

      id = R.id.ll_jump_pickup_detail;
      LinearLayout llJumpPickupDetail = ViewBindings.findChildViewById(rootView, id);
      if (llJumpPickupDetail == null) {
        break missingId;
      }

      id = R.id.ll_logistics_and_pickup_detail;
      LinearLayout llLogisticsAndPickupDetail = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsAndPickupDetail == null) {
        break missingId;
      }

      id = R.id.ll_logistics_company;
      LinearLayout llLogisticsCompany = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsCompany == null) {
        break missingId;
      }

      // This resource id has an upper-case letter in the middle while the field is plain camel
      // case. A maintainer renaming the id in the layout must change this constant, not just the
      // field.
      id = R.id.ll_logistics_Deliver_detail;
      LinearLayout llLogisticsDeliverDetail = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsDeliverDetail == null) {
        break missingId;
      }

      id = R.id.ll_logistics_detail;
      LinearLayout llLogisticsDetail = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsDetail == null) {
        break missingId;
      }

      id = R.id.ll_logistics_or_pickup;
      LinearLayout llLogisticsOrPickup = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsOrPickup == null) {
        break missingId;
      }

      id = R.id.ll_logistics_tracking_number;
      LinearLayout llLogisticsTrackingNumber = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsTrackingNumber == null) {
        break missingId;
      }

      id = R.id.ll_logistics_user_name;
      LinearLayout llLogisticsUserName = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsUserName == null) {
        break missingId;
      }

      id = R.id.ll_logistics_user_phone_number;
      LinearLayout llLogisticsUserPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (llLogisticsUserPhoneNumber == null) {
        break missingId;
      }

      id = R.id.ll_order_number;
      LinearLayout llOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (llOrderNumber == null) {
        break missingId;
      }

      id = R.id.ll_pickup_detail;
      LinearLayout llPickupDetail = ViewBindings.findChildViewById(rootView, id);
      if (llPickupDetail == null) {
        break missingId;
      }

      id = R.id.ll_pickup_detail_picked;
      LinearLayout llPickupDetailPicked = ViewBindings.findChildViewById(rootView, id);
      if (llPickupDetailPicked == null) {
        break missingId;
      }

      id = R.id.ll_pickup_phone_number;
      LinearLayout llPickupPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (llPickupPhoneNumber == null) {
        break missingId;
      }

      id = R.id.ll_pickup_pick_time;
      LinearLayout llPickupPickTime = ViewBindings.findChildViewById(rootView, id);
      if (llPickupPickTime == null) {
        break missingId;
      }

      id = R.id.ll_pickup_remark;
      LinearLayout llPickupRemark = ViewBindings.findChildViewById(rootView, id);
      if (llPickupRemark == null) {
        break missingId;
      }

      id = R.id.ll_pickup_type;
      LinearLayout llPickupType = ViewBindings.findChildViewById(rootView, id);
      if (llPickupType == null) {
        break missingId;
      }

      id = R.id.ll_pickup_work_time;
      LinearLayout llPickupWorkTime = ViewBindings.findChildViewById(rootView, id);
      if (llPickupWorkTime == null) {
        break missingId;
      }

      id = R.id.ll_position_detail;
      LinearLayout llPositionDetail = ViewBindings.findChildViewById(rootView, id);
      if (llPositionDetail == null) {
        break missingId;
      }

      // Worked case: if both ll_status here and title further down are absent from the layout, the
      // break happens at this check. The exception names ll_status and the title lookup is never
      // reached.
      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.order_amount;
      TextView orderAmount = ViewBindings.findChildViewById(rootView, id);
      if (orderAmount == null) {
        break missingId;
      }

      id = R.id.order_create_time;
      TextView orderCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (orderCreateTime == null) {
        break missingId;
      }

      // Its type is checked by the cast on assignment. Changing this element to another layout
      // class in XML without changing the field type makes bind throw ClassCastException.
      id = R.id.order_detail_root;
      LinearLayout orderDetailRoot = ViewBindings.findChildViewById(rootView, id);
      if (orderDetailRoot == null) {
        break missingId;
      }

      id = R.id.order_discount;
      TextView orderDiscount = ViewBindings.findChildViewById(rootView, id);
      if (orderDiscount == null) {
        break missingId;
      }

      id = R.id.order_discount_root;
      LinearLayout orderDiscountRoot = ViewBindings.findChildViewById(rootView, id);
      if (orderDiscountRoot == null) {
        break missingId;
      }

      id = R.id.order_number;
      TextView orderNumber = ViewBindings.findChildViewById(rootView, id);
      if (orderNumber == null) {
        break missingId;
      }

      id = R.id.order_real_payments;
      TextView orderRealPayments = ViewBindings.findChildViewById(rootView, id);
      if (orderRealPayments == null) {
        break missingId;
      }

      id = R.id.order_status_tv;
      TextView orderStatusTv = ViewBindings.findChildViewById(rootView, id);
      if (orderStatusTv == null) {
        break missingId;
      }

      id = R.id.pay_order_rl;
      RelativeLayout payOrderRl = ViewBindings.findChildViewById(rootView, id);
      if (payOrderRl == null) {
        break missingId;
      }

      id = R.id.pay_tv;
      TextView payTv = ViewBindings.findChildViewById(rootView, id);
      if (payTv == null) {
        break missingId;
      }

      id = R.id.rl;
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

      // This id and rlBottom below use camel case rather than the underscore style of the other
      // ids. The constant names must match the layout exactly as written.
      id = R.id.rlBack;
      RelativeLayout rlBack = ViewBindings.findChildViewById(rootView, id);
      if (rlBack == null) {
        break missingId;
      }

      id = R.id.rlBottom;
      RelativeLayout rlBottom = ViewBindings.findChildViewById(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rl_bottom_change_address;
      RelativeLayout rlBottomChangeAddress = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomChangeAddress == null) {
        break missingId;
      }

      id = R.id.rl_bottom_contract;
      RelativeLayout rlBottomContract = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomContract == null) {
        break missingId;
      }

      id = R.id.rl_bottom_view_logistics;
      RelativeLayout rlBottomViewLogistics = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomViewLogistics == null) {
        break missingId;
      }

      // Searched among descendants like every other lookup. A view with this id that is the root
      // itself would not be found by this search.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tt_pickup_detail;
      TextView ttPickupDetail = ViewBindings.findChildViewById(rootView, id);
      if (ttPickupDetail == null) {
        break missingId;
      }

      id = R.id.tv_bottom_change_address;
      TextView tvBottomChangeAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomChangeAddress == null) {
        break missingId;
      }

      id = R.id.tv_bottom_contract;
      TextView tvBottomContract = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomContract == null) {
        break missingId;
      }

      id = R.id.tv_bottom_view_logistics;
      TextView tvBottomViewLogistics = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomViewLogistics == null) {
        break missingId;
      }

      id = R.id.tv_contract_tip;
      TextView tvContractTip = ViewBindings.findChildViewById(rootView, id);
      if (tvContractTip == null) {
        break missingId;
      }

      id = R.id.tv_contract_tip_action;
      TextView tvContractTipAction = ViewBindings.findChildViewById(rootView, id);
      if (tvContractTipAction == null) {
        break missingId;
      }

      id = R.id.tv_delivery_time;
      TextView tvDeliveryTime = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryTime == null) {
        break missingId;
      }

      id = R.id.tv_group_status;
      TextView tvGroupStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupStatus == null) {
        break missingId;
      }

      id = R.id.tv_logistics_company;
      TextView tvLogisticsCompany = ViewBindings.findChildViewById(rootView, id);
      if (tvLogisticsCompany == null) {
        break missingId;
      }

      id = R.id.tv_logistics_or_pickup;
      TextView tvLogisticsOrPickup = ViewBindings.findChildViewById(rootView, id);
      if (tvLogisticsOrPickup == null) {
        break missingId;
      }

      id = R.id.tv_logistics_tracking_number;
      TextView tvLogisticsTrackingNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvLogisticsTrackingNumber == null) {
        break missingId;
      }

      id = R.id.tv_logistics_user_name;
      TextView tvLogisticsUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvLogisticsUserName == null) {
        break missingId;
      }

      id = R.id.tv_logistics_user_phone_number;
      TextView tvLogisticsUserPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvLogisticsUserPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_pickup_phone_number;
      TextView tvPickupPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_pickup_pick_time;
      TextView tvPickupPickTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupPickTime == null) {
        break missingId;
      }

      id = R.id.tv_pickup_remark;
      TextView tvPickupRemark = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupRemark == null) {
        break missingId;
      }

      id = R.id.tv_pickup_type;
      TextView tvPickupType = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupType == null) {
        break missingId;
      }

      id = R.id.tv_pickup_work_time;
      TextView tvPickupWorkTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPickupWorkTime == null) {
        break missingId;
      }

      id = R.id.tv_position_address;
      TextView tvPositionAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionAddress == null) {
        break missingId;
      }

      id = R.id.tv_position_districts;
      TextView tvPositionDistricts = ViewBindings.findChildViewById(rootView, id);
      if (tvPositionDistricts == null) {
        break missingId;
      }

      // Last required lookup. Once this check passes, all 73 child views are known to be non-null
      // and of their declared types.
      id = R.id.tv_remainder;
      TextView tvRemainder = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainder == null) {
        break missingId;
      }

      // The cast of rootView runs only after every child is found. A tree whose children are all
      // present but whose root is not a RelativeLayout fails here with a ClassCastException rather
      // than the missing-view error.
      return new OrderDetailLayoutBinding((RelativeLayout) rootView, backRoot, bottomBarDivider,
          btBack, cancelTv, cancleOrderRl, content, courseConsultant, courseConsultantQrCode,
          courseConsultantRoot, courseContainer, imageStatus, ivContractTipArrow, ivCopy,
          llContractTip, llDeliveryTime, llGroupStatus, llJumpPickupDetail,
          llLogisticsAndPickupDetail, llLogisticsCompany, llLogisticsDeliverDetail,
          llLogisticsDetail, llLogisticsOrPickup, llLogisticsTrackingNumber, llLogisticsUserName,
          llLogisticsUserPhoneNumber, llOrderNumber, llPickupDetail, llPickupDetailPicked,
          llPickupPhoneNumber, llPickupPickTime, llPickupRemark, llPickupType, llPickupWorkTime,
          llPositionDetail, llStatus, orderAmount, orderCreateTime, orderDetailRoot, orderDiscount,
          orderDiscountRoot, orderNumber, orderRealPayments, orderStatusTv, payOrderRl, payTv, rl,
          rlBack, rlBottom, rlBottomChangeAddress, rlBottomContract, rlBottomViewLogistics, title,
          ttPickupDetail, tvBottomChangeAddress, tvBottomContract, tvBottomViewLogistics,
          tvContractTip, tvContractTipAction, tvDeliveryTime, tvGroupStatus, tvLogisticsCompany,
          tvLogisticsOrPickup, tvLogisticsTrackingNumber, tvLogisticsUserName,
          tvLogisticsUserPhoneNumber, tvPickupPhoneNumber, tvPickupPickTime, tvPickupRemark,
          tvPickupType, tvPickupWorkTime, tvPositionAddress, tvPositionDistricts, tvRemainder);
    }
    // Reached only through a break, so id is the id whose lookup just returned null.
    // getResourceName gives the full package:type/entry name, for example ending in id/ll_status
    // when that view is absent, which identifies the view without a reverse lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled as a NullPointerException carrying the resource name. A caller that
    // wants to handle a layout missing a required view has to catch that type, and a wrong view
    // class surfaces as ClassCastException instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
