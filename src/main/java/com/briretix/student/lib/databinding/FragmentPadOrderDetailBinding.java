/*
 * Gives typed access to the views of the fragment_pad_order_detail layout, whose root is a
 * RelativeLayout. Callers get an instance in one of two ways. They can call inflate, which builds
 * the view tree and hands its root to bind. Or they can call bind on a tree they already inflated.
 * bind looks up each of the 73 views under the root by resource id, in a fixed order, and passes
 * them all to the private constructor, which stores them in public final fields. If any id is not
 * found, no binding is made, and the first absent id is reported in a NullPointerException.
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
 * Instances hold references only. They never read or change view state, so every setting of text,
 * visibility or listeners is done by the caller through the public fields.
 */
public final class FragmentPadOrderDetailBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to RelativeLayout. getRoot hands it out. It is the only
   * field that is not the result of an id lookup.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as a plain View, so any view type with id bottom_bar_divider satisfies the lookup in
   * bind. All other fields need the matching widget subclass.
   */
  @NonNull
  public final View bottomBarDivider;

  @NonNull
  public final TextView cancelTv;

  @NonNull
  public final RelativeLayout cancleOrderRl;

  /**
   * The binding only holds this RecyclerView. Nothing here attaches an adapter or a layout
   * manager, so the caller must do that before any items can show.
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
  public final ImageView image;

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

  /**
   * Looked up by R.id.rl. The field name follows the id exactly, so renaming the id in the layout
   * means changing the lookup in bind to match.
   */
  @NonNull
  public final RelativeLayout rl;

  /**
   * Like rlBack, rlBottom and rlTop are looked up by camel-case ids (R.id.rlBack and so on). Most
   * other ids use underscores. The ids must be spelled exactly this way in the layout, or bind
   * fails.
   */
  @NonNull
  public final RelativeLayout rlBack;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout rlBottomChangeAddress;

  @NonNull
  public final RelativeLayout rlBottomContract;

  @NonNull
  public final RelativeLayout rlBottomModifyAddressBtn;

  @NonNull
  public final RelativeLayout rlBottomViewLogistics;

  @NonNull
  public final RelativeLayout rlTop;

  /**
   * Typed as a TextView and found through R.id.tt_pickup_detail. The name differs from the tv
   * prefix used elsewhere, but it is bound the same way as the other text fields.
   */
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

  /**
   * This is the last field, and its lookup is also the last step in bind. A bind call that fails
   * here has already found all 72 other views.
   */
  @NonNull
  public final TextView tvRemainder;

  private FragmentPadOrderDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull View bottomBarDivider, @NonNull TextView cancelTv,
      @NonNull RelativeLayout cancleOrderRl, @NonNull RecyclerView content,
      @NonNull TextView courseConsultant, @NonNull ImageView courseConsultantQrCode,
      @NonNull LinearLayout courseConsultantRoot, @NonNull RelativeLayout courseContainer,
      @NonNull ImageView image, @NonNull ImageView imageStatus, @NonNull ImageView ivContractTipArrow,
      @NonNull ImageView ivCopy, @NonNull LinearLayout llContractTip,
      @NonNull LinearLayout llDeliveryTime, @NonNull LinearLayout llGroupStatus,
      @NonNull LinearLayout llJumpPickupDetail, @NonNull LinearLayout llLogisticsAndPickupDetail,
      @NonNull LinearLayout llLogisticsCompany, @NonNull LinearLayout llLogisticsDeliverDetail,
      @NonNull LinearLayout llLogisticsDetail, @NonNull LinearLayout llLogisticsOrPickup,
      @NonNull LinearLayout llLogisticsTrackingNumber, @NonNull LinearLayout llLogisticsUserName,
      @NonNull LinearLayout llLogisticsUserPhoneNumber, @NonNull LinearLayout llOrderNumber,
      @NonNull LinearLayout llPickupDetail, @NonNull LinearLayout llPickupDetailPicked,
      @NonNull LinearLayout llPickupPhoneNumber, @NonNull LinearLayout llPickupPickTime,
      @NonNull LinearLayout llPickupRemark, @NonNull LinearLayout llPickupType,
      @NonNull LinearLayout llPickupWorkTime, @NonNull LinearLayout llPositionDetail,
      @NonNull LinearLayout llStatus, @NonNull TextView orderAmount,
      @NonNull TextView orderCreateTime, @NonNull LinearLayout orderDetailRoot,
      @NonNull TextView orderDiscount, @NonNull LinearLayout orderDiscountRoot,
      @NonNull TextView orderNumber, @NonNull TextView orderRealPayments,
      @NonNull TextView orderStatusTv, @NonNull RelativeLayout payOrderRl, @NonNull TextView payTv,
      @NonNull RelativeLayout rl, @NonNull RelativeLayout rlBack, @NonNull RelativeLayout rlBottom,
      @NonNull RelativeLayout rlBottomChangeAddress, @NonNull RelativeLayout rlBottomContract,
      @NonNull RelativeLayout rlBottomModifyAddressBtn,
      @NonNull RelativeLayout rlBottomViewLogistics, @NonNull RelativeLayout rlTop,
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
    // The assignments only store references, so their order does not matter. No argument is
    // checked again here, because bind has already rejected nulls.
    this.rootView = rootView;
    this.bottomBarDivider = bottomBarDivider;
    this.cancelTv = cancelTv;
    this.cancleOrderRl = cancleOrderRl;
    this.content = content;
    this.courseConsultant = courseConsultant;
    this.courseConsultantQrCode = courseConsultantQrCode;
    this.courseConsultantRoot = courseConsultantRoot;
    this.courseContainer = courseContainer;
    this.image = image;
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
    this.rlBottomModifyAddressBtn = rlBottomModifyAddressBtn;
    this.rlBottomViewLogistics = rlBottomViewLogistics;
    this.rlTop = rlTop;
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
   * This narrows the View return type of ViewBinding.getRoot to RelativeLayout. Callers can then
   * use RelativeLayout methods on the root without a cast. A fragment would usually return this
   * from onCreateView.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * This is a shortcut for the three-argument form with no parent and no attaching. The returned
   * root is not in any hierarchy, and the caller must add it somewhere.
   */
  @NonNull
  public static FragmentPadOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater creates no layout params from a container. The root's own
    // layout_width and layout_height values only take effect once the caller adds it to a parent
    // that supplies params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. If parent is given, it supplies layout params for the root.
   * The view is added to parent only when attachToParent is true.
   */
  @NonNull
  public static FragmentPadOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attachToRoot argument is always false. With false, LayoutInflater returns the layout's
    // own root rather than the parent, and bind needs that root. Params are still built from
    // parent when parent is non-null.
    View root = inflater.inflate(R.layout.fragment_pad_order_detail, parent, false);
    // Attaching is done here by hand rather than by the inflater, so that the view passed to bind
    // below is always the layout root. The root is added as the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing view makes bind throw. If attachToParent was true, the root has already been
    // added to parent at that point, and it stays attached.
    return bind(root);
  }

  /**
   * Checks that rootView holds every required id before any binding exists. The result is
   * all-or-nothing: either a complete binding or an exception. rootView must be a RelativeLayout,
   * but the cast only happens after all 73 lookups succeed. For example, a tree missing ivCopy
   * fails on the missing id, not on the cast.
   */
  @NonNull
  public static FragmentPadOrderDetailBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it. Only the
    // return inside the block avoids that error path, so falling out of the block always means a
    // lookup failed.
    missingId: {
      // The lookups run in the order of the fields, from bottomBarDivider to tvRemainder. That
      // order decides which id is named when several views are missing. For example, if both
      // cancel_tv and tv_remainder are absent, only cancel_tv is reported.
      id = R.id.bottom_bar_divider;
      // ViewBindings.findChildViewById searches the tree under rootView for the id and returns
      // null when nothing matches. The next check turns that null into a jump out of the block.
      View bottomBarDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarDivider == null) {
        break missingId;
      }

      id = R.id.cancel_tv;
      // findChildViewById is generic, so its result is cast to the type of the local variable. If
      // a view with id cancel_tv exists but is not a TextView, a ClassCastException is thrown here
      // instead of the missing-view exception.
      TextView cancelTv = ViewBindings.findChildViewById(rootView, id);
      if (cancelTv == null) {
        break missingId;
      }

      id = R.id.cancle_order_rl;
      RelativeLayout cancleOrderRl = ViewBindings.findChildViewById(rootView, id);
      if (cancleOrderRl == null) {
        break missingId;
      }

      id = R.id.content;
      // The content lookup needs a RecyclerView, including any subclass. A plain ViewGroup with
      // this id would pass the null check but fail the cast on assignment.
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
      // courseConsultantRoot, and the qr code and text looked up before it, are all required. The
      // layout must contain them even if they are later hidden at runtime, or binding fails.
      LinearLayout courseConsultantRoot = ViewBindings.findChildViewById(rootView, id);
      if (courseConsultantRoot == null) {
        break missingId;
      }

      id = R.id.course_container;
      RelativeLayout courseContainer = ViewBindings.findChildViewById(rootView, id);
      if (courseContainer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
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
      // From here to ll_status, every lookup expects a LinearLayout. The layout must declare each
      // of these ids on a LinearLayout, or a subclass, for the casts to pass.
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

      // This id has a capital D (ll_logistics_Deliver_detail). Resource ids are case-sensitive, so
      // the layout must use exactly this spelling for the lookup to succeed.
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

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.order_amount;
      // The order fields (amount, create time, discount, number, real payments, status) are looked
      // up one by one here. A missing one stops binding before any later view is checked.
      TextView orderAmount = ViewBindings.findChildViewById(rootView, id);
      if (orderAmount == null) {
        break missingId;
      }

      id = R.id.order_create_time;
      TextView orderCreateTime = ViewBindings.findChildViewById(rootView, id);
      if (orderCreateTime == null) {
        break missingId;
      }

      id = R.id.order_detail_root;
      // orderDetailRoot is only one of the views found under rootView. It is not the binding's
      // root, which stays the RelativeLayout given to bind.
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
      // The ids in this stretch are looked up as RelativeLayouts. Changing one of these views to
      // another container type in the layout would cause a ClassCastException at the matching
      // assignment.
      RelativeLayout rl = ViewBindings.findChildViewById(rootView, id);
      if (rl == null) {
        break missingId;
      }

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

      id = R.id.rl_bottom_modify_address_btn;
      RelativeLayout rlBottomModifyAddressBtn = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomModifyAddressBtn == null) {
        break missingId;
      }

      id = R.id.rl_bottom_view_logistics;
      RelativeLayout rlBottomViewLogistics = ViewBindings.findChildViewById(rootView, id);
      if (rlBottomViewLogistics == null) {
        break missingId;
      }

      id = R.id.rlTop;
      RelativeLayout rlTop = ViewBindings.findChildViewById(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tt_pickup_detail;
      TextView ttPickupDetail = ViewBindings.findChildViewById(rootView, id);
      if (ttPickupDetail == null) {
        break missingId;
      }

      id = R.id.tv_bottom_change_address;
      // From this point on, the lookups are all TextViews. A failure here means every container
      // and image view above was found, because those lookups come earlier in the block.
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

      id = R.id.tv_remainder;
      // This is the final lookup. If it succeeds, control falls through to the constructor call,
      // and that call is the only way this method returns.
      TextView tvRemainder = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainder == null) {
        break missingId;
      }

      // This is reached only when all 73 lookups returned non-null views. The cast of rootView to
      // RelativeLayout happens here, so a root of any other type throws ClassCastException only
      // after a complete successful search.
      return new FragmentPadOrderDetailBinding((RelativeLayout) rootView, bottomBarDivider,
          cancelTv, cancleOrderRl, content, courseConsultant, courseConsultantQrCode,
          courseConsultantRoot, courseContainer, image, imageStatus, ivContractTipArrow, ivCopy,
          llContractTip, llDeliveryTime, llGroupStatus, llJumpPickupDetail,
          llLogisticsAndPickupDetail, llLogisticsCompany, llLogisticsDeliverDetail, llLogisticsDetail,
          llLogisticsOrPickup, llLogisticsTrackingNumber, llLogisticsUserName,
          llLogisticsUserPhoneNumber, llOrderNumber, llPickupDetail, llPickupDetailPicked,
          llPickupPhoneNumber, llPickupPickTime, llPickupRemark, llPickupType, llPickupWorkTime,
          llPositionDetail, llStatus, orderAmount, orderCreateTime, orderDetailRoot, orderDiscount,
          orderDiscountRoot, orderNumber, orderRealPayments, orderStatusTv, payOrderRl, payTv, rl,
          rlBack, rlBottom, rlBottomChangeAddress, rlBottomContract, rlBottomModifyAddressBtn,
          rlBottomViewLogistics, rlTop, ttPickupDetail, tvBottomChangeAddress, tvBottomContract,
          tvBottomViewLogistics, tvContractTip, tvContractTipAction, tvDeliveryTime, tvGroupStatus,
          tvLogisticsCompany, tvLogisticsOrPickup, tvLogisticsTrackingNumber, tvLogisticsUserName,
          tvLogisticsUserPhoneNumber, tvPickupPhoneNumber, tvPickupPickTime, tvPickupRemark,
          tvPickupType, tvPickupWorkTime, tvPositionAddress, tvPositionDistricts, tvRemainder);
    }
    // At this point, id holds the id of the failed lookup, because each lookup assigns id just
    // before its check. getResourceName gives a package:type/entry string. For example, a missing
    // cancel_tv gives a name ending in id/cancel_tv.
    String missingId = rootView.getResources().getResourceName(id);
    // This is thrown as a NullPointerException carrying the resource name, so a layout without a
    // required view fails as soon as bind is called rather than later in field access. The binding
    // is never returned partly filled.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
